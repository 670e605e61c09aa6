package com.evritec.composeremote.component

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import app.compose.variables.VariablesLocal

fun parseFontStyle(fontStyle: String?): FontStyle? = when (fontStyle) {
    "Italic" -> FontStyle.Italic
    "Normal" -> FontStyle.Normal
    else -> null
}

/**
 * Accepts the bare number, the "W"-prefixed name or the named weight. Matching is case-sensitive,
 * and any other value gives null.
 */
fun parseFontWeight(fontWeight: String?): FontWeight? = when (fontWeight) {
    "100", "W100" -> FontWeight.W100
    "200", "W200" -> FontWeight.W200
    "300", "W300" -> FontWeight.W300
    "400", "W400" -> FontWeight.W400
    "500", "W500" -> FontWeight.W500
    "600", "W600" -> FontWeight.W600
    "700", "W700" -> FontWeight.W700
    "800", "W800" -> FontWeight.W800
    "900", "W900" -> FontWeight.W900
    "Normal" -> FontWeight.Normal
    "Bold" -> FontWeight.Bold
    "Thin" -> FontWeight.Thin
    "ExtraLight" -> FontWeight.ExtraLight
    "Light" -> FontWeight.Light
    "Medium" -> FontWeight.Medium
    "SemiBold" -> FontWeight.SemiBold
    "ExtraBold" -> FontWeight.ExtraBold
    "Black" -> FontWeight.Black
    else -> null
}

/**
 * Any exception from get is logged and treated as an absent value.
 */
private fun Map<String, Any?>.getValue(key: String): Any? {
    return try {
        get(key)
    } catch (e: Throwable) {
        println("Error: ${e.message} - $key")
        null
    }
}

private fun Map<String, Any?>.getResolveValue(key: String): Any? {
    val value = getValue(key)

    // A string wrapped in braces is a variable reference. "{primary}" is looked up as "primary".
    if (value is String && value.startsWith("{") && value.endsWith("}")) {
        val varKey = value.substring(1, value.lastIndex)

        // check is variables or hash variables
        if (varKey.contains("#")) {
            val additionalVariables = (get("variables") as Map<String, Any?>)
            return GradientResolver.resolveHashVariable(additionalVariables, varKey)
        }

        // A missing or non-map "variables" entry falls back to an empty map for the lookup.
        val variables = (get("variables") as? Map<String, Any?> ?: emptyMap())
        return VariablesLocal.getVariable(variables, varKey)
    }

    return value
}

fun buildAnnotatedText(
    content: String,
    items: List<Map<String, Any?>>,
    isDarkTheme: Boolean
): AnnotatedString {
    // Matches "@N{text}", where N is a 1-based index into items and text cannot contain '}'.
    // Example: "Hi @2{Bob}!" styles "Bob" with items[1].
    val regex = Regex("@(\\d+)\\{([^}]+)\\}")

    var lastIndex = 0

    return buildAnnotatedString {
        regex.findAll(content).forEach { matchResult ->
            append(content.substring(lastIndex, matchResult.range.first))

            val (numText, innerText) = matchResult.destructured

            // Converts to a 0-based index. A digit run too large for Int gives null from
            // toIntOrNull, so it becomes -1 like "@0{...}" and the inner text is appended
            // unstyled.
            val index = numText.toIntOrNull()?.minus(1) ?: -1
            if (index >= 0 && index < items.size) {
                val itemData = items[index]

                val linkUrlValue =
                    (itemData.getResolveValue("url") as? Map<String, Any?>)?.let { valueAnnotation ->
                        val resolveGradientAnnotation =
                            GradientResolver.applyGradient(
                                map = valueAnnotation,
                                parent = itemData,
                                isEnableGradient = "url".startsWith("gradient")
                            )
                        resolveGradientAnnotation
                    }
                val textData =
                    (itemData.getResolveValue("text") as? Map<String, Any?>)?.let { valueAnnotation ->
                        val resolveGradientAnnotation =
                            GradientResolver.applyGradient(
                                map = valueAnnotation,
                                parent = itemData,
                                isEnableGradient = "text".startsWith("gradient")
                            )
                        resolveGradientAnnotation
                    }

                // A "url" entry takes precedence over "text". If the item has neither map, the
                // matched segment is not appended at all.
                if (linkUrlValue != null) {
                    val urlValue = linkUrlValue.getResolveValue("value") as? String
                    val resolveGradientUrl =
                        urlValue?.let {
                            GradientResolver.applyGradient(
                                map = it,
                                parent = linkUrlValue,
                                isEnableGradient = "value".startsWith("gradient")
                            )
                        }

                    val styleMap = linkUrlValue.getResolveValue("style") as? Map<String, Any?>
                    val resolveGradientStyleMap =
                        styleMap?.let {
                            GradientResolver.applyGradient(
                                map = it,
                                parent = linkUrlValue,
                                isEnableGradient = "style".startsWith("gradient")
                            )
                        }
                    val styleData = toSpanStyle(resolveGradientStyleMap, isDarkTheme)

                    withLink(
                        LinkAnnotation.Url(
                            resolveGradientUrl ?: "",
                            styles = TextLinkStyles(styleData ?: SpanStyle())
                        )
                    ) {
                        append(innerText)
                    }
                } else if (textData != null) {
                    val styleData =
                        toSpanStyle(
                            (textData.getResolveValue("style")
                                    as? Map<String, Any?>)?.let { styleMap ->
                                val resolveGradientStyleMap =
                                    GradientResolver.applyGradient(
                                        map = styleMap,
                                        parent = textData,
                                        isEnableGradient = "style".startsWith("gradient")
                                    )

                                resolveGradientStyleMap
                            },
                            isDarkTheme
                        )

                    if (styleData != null) {
                        withStyle(styleData) {
                            append(innerText)
                        }
                    } else {
                        append(innerText)
                    }
                }
            } else {
                append(innerText)
            }

            // range.last is inclusive, so +1 moves past the closing brace. The next match then
            // copies the plain text between the two matches.
            lastIndex = matchResult.range.last + 1
        }

        // Appends the text after the last match. With no matches, this is the whole content.
        if (lastIndex < content.length) {
            append(content.substring(lastIndex))
        }
    }
}

fun parseTextAlign(textAlign: String?): TextAlign? = when (textAlign) {
    "Start" -> TextAlign.Start
    "Justify" -> TextAlign.Justify
    "Center" -> TextAlign.Center
    "End" -> TextAlign.End
    "Left" -> TextAlign.Left
    "Right" -> TextAlign.Right
    else -> null
}

fun parseTextDecoration(textDecoration: String?): TextDecoration? = when (textDecoration) {
    "Underline" -> TextDecoration.Underline
    "LineThrough" -> TextDecoration.LineThrough
    "None" -> TextDecoration.None
    else -> null
}
