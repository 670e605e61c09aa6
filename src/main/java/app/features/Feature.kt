package app.features

/**
 * Plain value holder; equals, hashCode and copy come from being a data class.
 */
data class Feature(val name: String, val isPro: Boolean, val iconUrl: String)
