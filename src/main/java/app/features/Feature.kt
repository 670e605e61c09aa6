package app.features

/**
 * Plain value holder; equals, hashCode and copy come from being a data class.
 */
data class Feature(val name: String, val isPro: Boolean, val iconUrl: String)

/**
 * The features a table lists.
 */
data class FeatureList(val features: List<Feature>)

/**
 * One table row's data ("name", "iconUrl", "isPro"), shown to the row's children as "params".
 */
data class FeatureRow(val map: Map<String, String>)
