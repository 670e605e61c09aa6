package banner

/**
 * Marks a screen that carries the SDK's banner.
 */
interface BannerComponent
