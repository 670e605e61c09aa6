/*
 * Builds Compose font families from Google Fonts through the Play services font provider, checked
 * against certificates from an array resource. One provider is shared by every call. Each call
 * makes one Font per requested weight and wraps them in a FontFamily; if any step throws, the
 * stack trace is printed and null is returned.
 */
package fonts

import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import com.ralroza.musiccutter.R

@OptIn(ExperimentalTextApi::class)
internal class GoogleFontLoader : FontLoader {

    private val provider = GoogleFont.Provider(
        providerAuthority = "com.google.android.gms.fonts",
        providerPackage = "com.google.android.gms",
        certificates = R.array.com_google_android_gms_fonts_certs
    )

    @OptIn(ExperimentalTextApi::class)
    override suspend fun loadFontFamily(
        fontName: String,
        weights: List<FontWeight>
    ): FontFamily? = try {
        val googleFont = GoogleFont(fontName)
        val fonts = weights.map { weight ->
            Font(googleFont, provider, weight)
        }
        FontFamily(fonts)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

}
