/*
 * Always returns a new GoogleFontLoader, so callers see only the FontLoader interface.
 */
package fonts

internal object FontLoaderFactory {

    fun createFontLoader(): FontLoader {
        return GoogleFontLoader()
    }
}
