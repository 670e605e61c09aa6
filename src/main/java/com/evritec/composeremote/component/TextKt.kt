@file:JvmName("TextKt")

package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.composeunstyled.LocalTextStyle
import com.evritec.composeremote.component.Text as UnstyledText
import app.ui.color.ColorParser
import fonts.FontLoaderFactory
import com.evritec.composeremote.component.VariableResolver

@Composable
fun Text(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    val isDarkTheme = isDarkThemeActive()
    // Reads a property, falling back to the default when the key is absent and
    // resolving "{...}" placeholders against the source's "variables" map
    fun prop(name: String, default: Any?, source: Map<String, Any?> = componentMap): Any? {
        var value = runCatching { source[name] }
            .onFailure { println("Error: ${it.message} - $name") }
            .getOrNull()
        // An explicit null stays null; the default applies only when the key is absent.
        if (value == null && !source.containsKey(name)) value = default
        if (value is String && value.startsWith("{") && value.endsWith("}")) {
            // "{user.name}" gives the key "user.name", looked up in this source's own "variables"
            // map rather than the whole component's.
            val key = value.substring(1, value.lastIndex)
            return if (key.contains("#")) {
                resolveVariableExpression(source["variables"] as Map<String, Any?>, key)
            } else {
                VariableResolver.getValue(source["variables"] as? Map<String, Any?> ?: emptyMap(), key)
            }
        }
        return value
    }

    val content = prop("content", "") as? String ?: ""
    // The third argument is true only for names starting with "gradient", so it is false for every
    // property in this component.
    val resolvedContent = remapBinding(content, componentMap, "content".startsWith("gradient")) as String

    // Fractional values are truncated, so 2.9 becomes 2 lines.
    val remapMaxLine = (prop("maxLines", null) as? Number)?.toInt()
    val remapMaxLines = remapMaxLine?.let { remapBinding(it, componentMap, "maxLines".startsWith("gradient")) as Int? }

    val prebuiltAnnotatedString = prop("annotatedStringContent", null) as? AnnotatedString
    val resolvedAnnotatedString = prebuiltAnnotatedString?.let {
        remapBinding(it, componentMap, "annotatedStringContent".startsWith("gradient")) as AnnotatedString?
    }

    val annotated = prop("annotated", null) as? Map<String, Any?>
    val resolvedAnnotated = annotated?.let {
        remapBinding(it, componentMap, "annotated".startsWith("gradient")) as Map<String, Any?>?
    }

    // A prebuilt AnnotatedString wins over the "annotated" map, and plain "content" is used only
    // when both are missing.
    val builtAnnotatedString = resolvedAnnotatedString ?: run {
        // When annotated data is available, build AnnotatedString from it
        if (resolvedAnnotated != null) {
            // Content and items are read from the annotated map, so their placeholders resolve
            // against that map's variables.
            val rawContent = prop("content", "", resolvedAnnotated) as? String ?: ""
            val content = remapBinding(rawContent, resolvedAnnotated, "content".startsWith("gradient")) as String
            val itemsRaw = prop("items", emptyList<Map<String, Any?>>(), resolvedAnnotated) as? List<Map<String, Any?>> ?: emptyList()
            val itemWithRemap = remapBinding(itemsRaw, resolvedAnnotated, "items".startsWith("gradient")) as List<Map<String, Any?>>
            buildAnnotatedText(content, itemWithRemap, isDarkTheme)
        }
        else null
    }

    val textStyle = prop("textStyle", null) as? Map<String, Any?>
    val remappedTextStyle = textStyle?.let {
        remapBinding(it, componentMap, "textStyle".startsWith("gradient")) as Map<String, Any?>?
    }

    val localFontLoader = remember { FontLoaderFactory.createFontLoader() }
    val loadedFont = remember { mutableStateOf<FontFamily?>(null) }

    // The style is parsed again only when the remapped style or the theme changes, since its
    // colors depend on the theme.
    val selectedTextStyle = remember(remappedTextStyle, isDarkTheme) {
        remappedTextStyle?.let { json -> parseTextStyle(json, isDarkTheme) }
    }

    // Unset fields become Unspecified so that the inherited LocalTextStyle values are kept rather
    // than cleared.
    var compositeTextStyle = if (selectedTextStyle != null) {
        LocalTextStyle.current.merge(
            color = selectedTextStyle.color ?: Color.Unspecified,
            fontSize = selectedTextStyle.fontSize ?: TextUnit.Unspecified,
            fontWeight = selectedTextStyle.fontWeight,
            fontStyle = selectedTextStyle.fontStyle,
            fontSynthesis = selectedTextStyle.fontSynthesis,
            letterSpacing = selectedTextStyle.letterSpacing ?: TextUnit.Unspecified,
            baselineShift = selectedTextStyle.baselineShift,
            background = selectedTextStyle.background ?: Color.Unspecified,
            textDecoration = selectedTextStyle.textDecoration,
            shadow = selectedTextStyle.shadow,
            textAlign = selectedTextStyle.textAlign ?: TextAlign.Unspecified,
            textDirection = selectedTextStyle.textDirection ?: TextDirection.Unspecified,
            lineHeight = selectedTextStyle.lineHeight ?: TextUnit.Unspecified
        )
    } else {
        LocalTextStyle.current
    }

    val rawColor = prop("color",null) as? String
    var color = rawColor?.let { remapBinding(it, componentMap, "color".startsWith("gradient")) as String? }
    val rawFontSize = (prop("fontSize",null) as? Number)?.toFloat()
    var fontSize = rawFontSize?.let { remapBinding(it, componentMap, "fontSize".startsWith("gradient")) as Float? }
    val rawFontWeight = prop("fontWeight",null) as? String
    var fontWeight = rawFontWeight?.let { remapBinding(it, componentMap, "fontWeight".startsWith("gradient")) as String? }
    val rawFontStyle = prop("fontStyle",null) as? String
    var fontStyle = rawFontStyle?.let { remapBinding(it, componentMap, "fontStyle".startsWith("gradient")) as String? }
    val rawTextAlign = prop("textAlign",null) as? String
    var textAlign = rawTextAlign?.let { remapBinding(it, componentMap, "textAlign".startsWith("gradient")) as String? }
    val rawTextDecoration = prop("textDecoration",null) as? String
    var textDecoration = rawTextDecoration?.let { remapBinding(it, componentMap, "textDecoration".startsWith("gradient")) as String? }

    val rawFontFamily = prop("fontFamily", null) as? String
    // A top-level fontFamily overrides the one in textStyle.
    var fontFamily = rawFontFamily?.let {
        remapBinding(it, componentMap, "fontFamily".startsWith("gradient")) as String?
    } ?: selectedTextStyle?.fontFamily

    val resolvedColor = color?.let { ColorParser.resolveColor(it, isDarkTheme) }

    val resolvedFontSize = fontSize?.let { it.sp }

    var resolvedFontWeight = parseFontWeight(fontWeight)

    // The effect restarts only when the family name changes, so a weight change alone does not
    // reload the font.
    LaunchedEffect(fontFamily) {
        fontFamily?.let {
            val weights = listOf(
                resolvedFontWeight ?: selectedTextStyle?.fontWeight ?: FontWeight.Normal
            )
            // Until loading finishes, loadedFont is null and the text draws with the inherited
            // family. Setting it triggers a recomposition.
            loadedFont.value = localFontLoader.loadFontFamily(it, weights)
        }
    }

    val resolvedFontStyle = parseFontStyle(fontStyle)
    val resolvedTextAlign = parseTextAlign(textAlign)
    val resolvedTextDecoration = parseTextDecoration(textDecoration)

    // Merging after the textStyle block lets top-level properties override it, and null values
    // leave earlier fields untouched.
    compositeTextStyle = compositeTextStyle.merge(
        fontWeight = resolvedFontWeight,
        fontStyle = resolvedFontStyle,
        fontFamily = loadedFont.value,
        textAlign = resolvedTextAlign ?: TextAlign.Unspecified,
        textDecoration = resolvedTextDecoration
    )

    // Size and color are merged only when present, so an absent value keeps the textStyle or
    // inherited one.
    compositeTextStyle = resolvedFontSize?.let { size -> compositeTextStyle.merge(fontSize = size) } ?: compositeTextStyle

    compositeTextStyle = resolvedColor?.let { color -> compositeTextStyle.merge(color = color) } ?: compositeTextStyle

    // Only the annotated path has span styling. Both paths share style, overflow and the maxLines
    // default of Int.MAX_VALUE, which means no line limit.
    if (builtAnnotatedString != null) {
        UnstyledText(
            text = builtAnnotatedString,
            modifier = modifier.map(componentMap),
            textAlign = compositeTextStyle.textAlign,
            lineHeight = compositeTextStyle.lineHeight,
            color = compositeTextStyle.color,
            overflow = TextOverflowParser.parseOverflow(componentMap),
            maxLines = remapMaxLines ?: Int.MAX_VALUE,
            style = compositeTextStyle
        )
    } else {
        UnstyledText(
            text = resolvedContent,
            modifier = modifier.map(componentMap),
            textAlign = compositeTextStyle.textAlign,
            lineHeight = compositeTextStyle.lineHeight,
            overflow = TextOverflowParser.parseOverflow(componentMap),
            color = compositeTextStyle.color,
            maxLines = remapMaxLines ?: Int.MAX_VALUE,
            style = compositeTextStyle
        )
    }
}
