package app.ui.color

import androidx.compose.ui.graphics.Color

/**
 * Utility for parsing hex color strings into Compose Color objects.
 */
object ColorParser {
    /**
     * Parses a hex color string into a Compose Color.
     *
     * Supported formats:
     * - "#RGB"    -> #FFRRGGBB (alpha = 255, expands each hex digit to two)
     * - "#ARGB"   -> #AARRGGBB (expands each hex digit to two)
     * - "#RRGGBB" -> #FFRRGGBB (alpha = 255)
     * - "#AARRGGBB" -> Uses the provided alpha value
     *
     * @param hexString The hex color string to parse (e.g., "#3498DB" or "#FF3498DB")
     * @return Color object with the parsed ARGB values
     * @throws IllegalArgumentException if the hex string format is invalid
     */
    fun parseHexColor(hexString: String): Color {
        // Strip the hash prefix
        val hex = hexString.removePrefix("#")

        // Convert to a normalized 8-digit ARGB hex string
        val normalizedHex = when (hex.length) {
            // Example: "F0A" becomes "FFFF00AA", which is opaque.
            3 -> {
                // #RGB -> #FFRRGGBB: add FF alpha and duplicate each digit
                "FF" + hex.map { "$it$it" }.joinToString("")
            }
            // Example: "8F0A" becomes "88FF00AA", so alpha is 0x88 = 136.
            4 -> {
                // #ARGB -> #AARRGGBB: duplicate each hex digit
                hex.map { "$it$it" }.joinToString("")
            }
            // Example: "3498DB" becomes "FF3498DB".
            6 -> {
                // #RRGGBB -> #FFRRGGBB: add FF for full opacity
                "FF$hex"
            }
            // Only the length is checked here. Non-hex digits make toLong(16) throw
            // NumberFormatException, a subclass of IllegalArgumentException.
            8 -> {
                // #AARRGGBB: use as-is
                hex
            }
            else -> throw IllegalArgumentException("Invalid hex color format: $hexString")
        }

        // Parse the normalized hex string to a Long value
        val colorLong = normalizedHex.toLong(16)

        // Compose Color takes the 32-bit ARGB value in the low bits of the Long
        return Color(colorLong)
    }

    /**
     * Resolves a color string to a Color object based on the current theme.
     *
     * Supported formats:
     * - Single color: "#RRGGBB", "#AARRGGBB", "#RGB", or "#ARGB"
     * - Dual color: "#RRGGBB|#RRGGBB" for light|dark theme, or "#AARRGGBB|#AARRGGBB"
     *
     * @param colorString The color string to parse
     * @param isDarkMode Whether the app is in dark mode
     * @return Color object for the current theme, or Color.Unspecified if parsing fails
     */
    fun resolveColor(colorString: String, isDarkMode: Boolean): Color {
        // Catching Throwable turns any failure, including non-hex digits, into Color.Unspecified
        // instead of an exception.
        return try {
            parseDualColor(colorString, isDarkMode)
        } catch (e: Throwable) {
            println("Failed to resolve color: $colorString")
            Color.Unspecified
        }
    }

    /**
     * Parses a color string that may contain light/dark separation.
     *
     * Supported formats:
     * - Single color: "#RRGGBB", "#AARRGGBB", "#RGB", or "#ARGB"
     * - Dual color: "#RRGGBB|#RRGGBB" (light|dark), or "#AARRGGBB|#AARRGGBB"
     *
     * @param colorString The color string to parse
     * @param isDarkMode Whether the app is currently in dark mode
     * @return Color object appropriate for the current theme
     * @throws IllegalArgumentException if the color string format is invalid
     */
    fun parseDualColor(colorString: String, isDarkMode: Boolean): Color {
        // Only the first color must start with '#'. parseHexColor strips the prefix only when
        // present, so "#FFF|000" is accepted.
        return if (colorString.startsWith("#")) {
            if (colorString.contains("|")) {
                // Split on the pipe character: "#LIGHT|#DARK" -> ["#LIGHT", "#DARK"]
                val colors = colorString.split("|")
                // More than one pipe gives over two parts and throws. "#FFF|" leaves an empty
                // second part, which parseHexColor rejects by length.
                if (colors.size == 2) {
                    // Parse both color values
                    val lightColor = parseHexColor(colors[0])
                    // Both sides are parsed before choosing, so an invalid dark color also fails
                    // in light mode.
                    val darkColor = parseHexColor(colors[1])
                    // Return the color matching the current theme
                    if (isDarkMode) darkColor else lightColor
                } else {
                    throw IllegalArgumentException("Invalid dual color format (expected #COLOR|#COLOR): $colorString")
                }
            } else {
                // Single color (no light/dark distinction)
                parseHexColor(colorString)
            }
        } else {
            // String doesn't start with # - cannot be parsed
            throw IllegalArgumentException("Invalid color format: $colorString")
        }
    }
}
