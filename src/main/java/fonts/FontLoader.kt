/*
 * Contract for building a font family from a font name and weights in a suspending call, with a
 * nullable result.
 */
package fonts

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

public interface FontLoader {

    public suspend fun loadFontFamily(fontName: String, weights: List<FontWeight>): FontFamily?
}
