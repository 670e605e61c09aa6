/*
 * Renders a server-described text component and supplies the style parsing that annotated spans
 * share. Text reads each property through its local prop, which resolves "{...}" references. It
 * then draws either an AnnotatedString, given ready-made or built by buildAnnotatedText from
 * "@N{...}" markers and item maps, or the plain content. Its style is layered from the inherited
 * LocalTextStyle, then a "textStyle" map parsed by parseTextStyle, then the top-level properties,
 * while the named font family loads in a LaunchedEffect. toSpanStyle, the parse functions and
 * ComposeTextStyle turn loose map values into Compose types and give null for anything they do not
 * recognize.
 */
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
import com.composeunstyled.Text as UnstyledText
import app.ui.color.ColorParser
import fonts.FontLoaderFactory
import androidx.compose.ui.text.SpanStyle
import kotlin.reflect.KClass
import app.compose.variables.VariablesLocal
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.style.BaselineShift

/**
 * Every recomposition reads the map afresh. Only the parsed textStyle, the font loader and the
 * loaded font family are remembered between compositions.
 */
@Composable
fun Text(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    // Read once and passed to every color parse, so that colors in the content, the spans, the
    // textStyle and the shadow all use the same theme.
    val isDarkTheme = isDarkTheme()
    // Reads a property, falling back to the default when the key is absent and
    // resolving "{...}" placeholders against the source's "variables" map
    fun prop(name: String, default: Any?, source: Map<String, Any?> = componentMap): Any? {
        // runCatching covers a map whose get throws. Such a failure is printed and the read counts
        // as null, and the default then applies only if the key is absent.
        var value = runCatching { source[name] }
            .onFailure { println("Error: ${it.message} - $name") }
            .getOrNull()
        // An explicit null stays null; the default applies only when the key is absent.
        if (value == null && !source.containsKey(name)) value = default
        if (value is String && value.startsWith("{") && value.endsWith("}")) {
            // "{user.name}" gives the key "user.name", looked up in this source's own "variables"
            // map rather than the whole component's.
            val key = value.substring(1, value.lastIndex)
            // A reference returns here directly, so the default never replaces it: "{missing}"
            // yields whatever the lookup gives, not the default.
            return if (key.contains("#")) {
                VariableResolver.resolveVariable(source["variables"] as? Map<String, Any?> ?: emptyMap(), key)
            } else {
                VariablesLocal.getVariable(source["variables"] as? Map<String, Any?> ?: emptyMap(), key)
            }
        }
        return value
    }

    // A content value that is not a String, such as the number 5, becomes empty text rather than
    // "5".
    val content = prop("content", "") as? String ?: ""
    // The third argument is true only for names starting with "gradient", so it is false for every
    // property in this component.
    val resolvedContent = VariableResolver.resolveValue(content, componentMap, "content".startsWith("gradient")) as String

    // Fractional values are truncated, so 2.9 becomes 2 lines.
    val rawMaxLines = (prop("maxLines", null) as? Number)?.toInt()
    // maxLines must be a number, so a string such as "2" is dropped and the text gets no line
    // limit. The result of resolveValue is then cast to Int?, so it must still be an Int or null.
    val resolvedMaxLines = rawMaxLines?.let { VariableResolver.resolveValue(it, componentMap, "maxLines".startsWith("gradient")) as Int? }

    // Only an actual AnnotatedString instance passes this cast. A string or a map under this key
    // is ignored, and the "annotated" map is used next.
    val prebuiltAnnotatedString = prop("annotatedStringContent", null) as? AnnotatedString
    val resolvedAnnotatedString = prebuiltAnnotatedString?.let {
        VariableResolver.resolveValue(it, componentMap, "annotatedStringContent".startsWith("gradient")) as AnnotatedString?
    }

    // "annotated" must be a map that holds "content" and "items". A value of any other type leaves
    // this path unused, and plain content is shown.
    val annotated = prop("annotated", null) as? Map<String, Any?>
    val resolvedAnnotated = annotated?.let {
        // resolveValue runs on the whole annotated map before any of its entries is read.
        VariableResolver.resolveValue(it, componentMap, "annotated".startsWith("gradient")) as Map<String, Any?>?
    }

    // A prebuilt AnnotatedString wins over the "annotated" map, and plain "content" is used only
    // when both are missing.
    val builtAnnotatedString = resolvedAnnotatedString ?: run {
        // When annotated data is available, build AnnotatedString from it
        if (resolvedAnnotated != null) {
            // Content and items are read from the annotated map, so their placeholders resolve
            // against that map's variables.
            val rawContent = prop("content", "", resolvedAnnotated) as? String ?: ""
            // The outer "content" plays no part on this path. Only the annotated map's own content
            // is shown.
            val content = VariableResolver.resolveValue(rawContent, resolvedAnnotated, "content".startsWith("gradient")) as String
            // Without items, every "@N{...}" marker is out of range, so its inner text shows
            // unstyled and without the marker.
            val itemsRaw = prop("items", emptyList<Map<String, Any?>>(), resolvedAnnotated) as? List<Map<String, Any?>> ?: emptyList()
            val items = VariableResolver.resolveValue(itemsRaw, resolvedAnnotated, "items".startsWith("gradient")) as List<Map<String, Any?>>
            // The built string replaces the plain content entirely, even when the content holds no
            // markers at all.
            buildAnnotatedText(content, items, isDarkTheme)
        }
        else null
    }

    // A textStyle that is not a map is ignored, and the inherited style is used as it stands.
    val textStyle = prop("textStyle", null) as? Map<String, Any?>
    val resolvedTextStyle = textStyle?.let {
        VariableResolver.resolveValue(it, componentMap, "textStyle".startsWith("gradient")) as Map<String, Any?>?
    }

    // remember keeps one loader for this composable across recompositions, so each font load
    // reuses it.
    val localFontLoader = remember { FontLoaderFactory.createFontLoader() }
    // Holds the last family that finished loading. When the family name changes, the old family
    // keeps showing until the new load completes.
    val loadedFont = remember { mutableStateOf<FontFamily?>(null) }

    // The style is parsed again only when the resolved style or the theme changes, since its
    // colors depend on the theme.
    val selectedTextStyle = remember(resolvedTextStyle, isDarkTheme) {
        // remember compares its keys with equals, so an equal style map in a later composition
        // reuses the parsed style instead of parsing it again.
        resolvedTextStyle?.let { json -> parseTextStyle(json, isDarkTheme) }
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

    // Each top-level property must already have its expected type. A color given as a number, for
    // example, is dropped before resolveValue and leaves the textStyle color in place.
    val rawColor = prop("color",null) as? String
    var color = rawColor?.let { VariableResolver.resolveValue(it, componentMap, "color".startsWith("gradient")) as String? }
    // Any Number is accepted for fontSize, so 14 and 14.0 both give 14f.
    val rawFontSize = (prop("fontSize",null) as? Number)?.toFloat()
    var fontSize = rawFontSize?.let { VariableResolver.resolveValue(it, componentMap, "fontSize".startsWith("gradient")) as Float? }
    // fontWeight must be a String, so "700" works and parseFontWeight later maps it to W700, while
    // the number 700 is dropped.
    val rawFontWeight = prop("fontWeight",null) as? String
    var fontWeight = rawFontWeight?.let { VariableResolver.resolveValue(it, componentMap, "fontWeight".startsWith("gradient")) as String? }
    val rawFontStyle = prop("fontStyle",null) as? String
    var fontStyle = rawFontStyle?.let { VariableResolver.resolveValue(it, componentMap, "fontStyle".startsWith("gradient")) as String? }
    // textAlign takes the names parseTextAlign knows, such as "Center" or "Justify". Anything else
    // gives null and keeps the textStyle alignment.
    val rawTextAlign = prop("textAlign",null) as? String
    var textAlign = rawTextAlign?.let { VariableResolver.resolveValue(it, componentMap, "textAlign".startsWith("gradient")) as String? }
    val rawTextDecoration = prop("textDecoration",null) as? String
    var textDecoration = rawTextDecoration?.let { VariableResolver.resolveValue(it, componentMap, "textDecoration".startsWith("gradient")) as String? }

    val rawFontFamily = prop("fontFamily", null) as? String
    // A top-level fontFamily overrides the one in textStyle.
    var fontFamily = rawFontFamily?.let {
        VariableResolver.resolveValue(it, componentMap, "fontFamily".startsWith("gradient")) as String?
    } ?: selectedTextStyle?.fontFamily

    val resolvedColor = color?.let { ColorParser.resolveColor(it, isDarkTheme) }

    val resolvedFontSize = fontSize?.let { it.sp }

    // Only the top-level weight is parsed here, because the textStyle weight is already inside
    // compositeTextStyle.
    var resolvedFontWeight = parseFontWeight(fontWeight)

    // The effect restarts only when the family name changes, so a weight change alone does not
    // reload the font.
    LaunchedEffect(fontFamily) {
        // A null family skips the load, so the text keeps whatever family loadedFont already
        // holds, or the inherited one.
        fontFamily?.let {
            // The load asks for a single weight: the top-level one, else the textStyle one, else
            // Normal. For example, "Bold" alone gives [Bold].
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

    // Color merges last, after size, so a top-level color overrides both the textStyle color and
    // the inherited one.
    compositeTextStyle = resolvedColor?.let { color -> compositeTextStyle.merge(color = color) } ?: compositeTextStyle

    // Only the annotated path has span styling. Both paths share style, overflow and the maxLines
    // default of Int.MAX_VALUE, which means no line limit.
    if (builtAnnotatedString != null) {
        // textAlign, lineHeight and color are also passed as parameters, but all of them come from
        // compositeTextStyle, so they agree with the style.
        UnstyledText(
            text = builtAnnotatedString,
            modifier = modifier.map(componentMap),
            textAlign = compositeTextStyle.textAlign,
            lineHeight = compositeTextStyle.lineHeight,
            color = compositeTextStyle.color,
            overflow = with(TextOverflowParser) { componentMap.overflow() },
            maxLines = resolvedMaxLines ?: Int.MAX_VALUE,
            style = compositeTextStyle
        )
    } else {
        // This path shows resolvedContent from the component's own "content". The annotated map's
        // content is never used here.
        UnstyledText(
            text = resolvedContent,
            modifier = modifier.map(componentMap),
            textAlign = compositeTextStyle.textAlign,
            lineHeight = compositeTextStyle.lineHeight,
            overflow = with(TextOverflowParser) { componentMap.overflow() },
            color = compositeTextStyle.color,
            maxLines = resolvedMaxLines ?: Int.MAX_VALUE,
            style = compositeTextStyle
        )
    }
}

/**
 * Builds a SpanStyle from a loosely typed style map. Each of the five keys is read the same way:
 * either a literal value or a "{name}" reference looked up among the map's "variables" entry.
 */
fun toSpanStyle(
    styleMap: Map<String, Any?>?,
    isDarkTheme: Boolean
): SpanStyle? {
    // A missing map gives null rather than an empty SpanStyle, so callers can tell "no style" from
    // "style with nothing set".
    if (styleMap == null) return null
    // A value wrapped in braces names a variable; names containing '#' are resolved locally
    val colorVal = runCatching { styleMap.get("color") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - color") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          // The braces check guarantees at least two characters, so this substring never throws.
          // For example, "{primary}" gives "primary", and "{}" gives an empty name.
          val varName = fetched.substring(1, fetched.length - 1)
          // For a name containing '#', a missing or non-map "variables" entry becomes an empty
          // map, as it does below.
          val varVal = if (varName.contains("#")) {
            // The unchecked cast is suppressed because generic types are erased, so the map's
            // value types cannot be checked at runtime. Only this style map's own "variables"
            // entry is searched.
            @Suppress("UNCHECKED_CAST")
            VariableResolver.resolveVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          } else {
            // Without '#', a missing or non-map "variables" entry becomes an empty map, and the
            // lookup proceeds with nothing to find.
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          // targetType is fixed to String, so the result is the variable's value when it is a
          // String and null for any other type.
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          // With targetType fixed to String, a literal number or other non-string under "color"
          // becomes null and leaves the color unspecified.
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> VariableResolver.resolveValue(resolved, styleMap, "color".startsWith("gradient")) }
    // Map.get failures are printed with the key name and treated as an absent value. The same
    // applies to every key below.
    val fontSizeVal = runCatching { styleMap.get("fontSize") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - fontSize") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          // Names with '#' go to resolveVariable and the others go to the local variables, both
          // looked up in this style map's "variables".
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            VariableResolver.resolveVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          // fontSize targets Float, so any Number is widened or narrowed to Float. For example,
          // Int 16 gives 16f and Double 14.5 gives 14.5f, while the String "16" fails the Float
          // cast and gives null.
          val targetType: KClass<*> = Float::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat()) else varVal as? Float
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as Float) else varVal as? Float
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as Float) else varVal as? Float
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as Float) else varVal as? Float
          } else {
            varVal as? Float
          }
        } else {
          // A literal fontSize follows the same rule as a variable: numbers convert, and strings
          // become null.
          val targetType: KClass<*> = Float::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat()) else fetched as? Float
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as Float) else fetched as? Float
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as Float) else fetched as? Float
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as Float) else fetched as? Float
          } else {
            fetched as? Float
          }
        } }
        ?.let { resolved -> VariableResolver.resolveValue(resolved, styleMap, "fontSize".startsWith("gradient")) }
    // fontWeight, fontStyle and textDecoration are all kept as strings here. Turning them into
    // Compose types is left to the parse functions further down.
    val fontWeightVal = runCatching { styleMap.get("fontWeight") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - fontWeight") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            VariableResolver.resolveVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          // A literal weight must be a String, so 700 as a number is dropped, while "700" later
          // parses to W700.
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> VariableResolver.resolveValue(resolved, styleMap, "fontWeight".startsWith("gradient")) }
    // fontStyle is read exactly as fontWeight is: a String literal, or a variable whose value is a
    // String, and null for anything else.
    val fontStyleVal = runCatching { styleMap.get("fontStyle") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - fontStyle") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            VariableResolver.resolveVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> VariableResolver.resolveValue(resolved, styleMap, "fontStyle".startsWith("gradient")) }
    // textDecoration follows the same String-only rule: "Underline" passes, and a variable that
    // cannot be found gives null.
    val textDecorationVal = runCatching { styleMap.get("textDecoration") }
        .onFailure { err: Throwable -> println("Error: ${err.message} - textDecoration") }
        .getOrNull()?.let { fetched -> if (fetched is String && fetched.startsWith("{") && fetched.endsWith("}")) {
          val varName = fetched.substring(1, fetched.length - 1)
          val varVal = if (varName.contains("#")) {
            @Suppress("UNCHECKED_CAST")
            VariableResolver.resolveVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          } else {
            @Suppress("UNCHECKED_CAST")
            VariablesLocal.getVariable(styleMap.get("variables") as? Map<String, Any?> ?: emptyMap(), varName)
          }
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (varVal is Number) (varVal.toFloat() as String) else varVal as? String
          } else if (targetType == Double::class) {
            if (varVal is Number) (varVal.toDouble() as String) else varVal as? String
          } else if (targetType == Int::class) {
            if (varVal is Number) (varVal.toInt() as String) else varVal as? String
          } else if (targetType == Long::class) {
            if (varVal is Number) (varVal.toLong() as String) else varVal as? String
          } else {
            varVal as? String
          }
        } else {
          val targetType: KClass<*> = String::class
          if (targetType == Float::class) {
            if (fetched is Number) (fetched.toFloat() as String) else fetched as? String
          } else if (targetType == Double::class) {
            if (fetched is Number) (fetched.toDouble() as String) else fetched as? String
          } else if (targetType == Int::class) {
            if (fetched is Number) (fetched.toInt() as String) else fetched as? String
          } else if (targetType == Long::class) {
            if (fetched is Number) (fetched.toLong() as String) else fetched as? String
          } else {
            if (fetched is String) (fetched) else null
          }
        } }
        ?.let { resolved -> VariableResolver.resolveValue(resolved, styleMap, "textDecoration".startsWith("gradient")) }

    // The last argument to VariableResolver.resolveValue above is false for every key, since none
    // of the key names starts with "gradient". Color.Unspecified lets the span take its color from
    // the surrounding text style.
    val color = if (colorVal != null) ColorParser.resolveColor(colorVal, isDarkTheme) else Color.Unspecified
    // For example, a resolved 16f becomes 16.sp. TextUnit.Unspecified keeps the inherited font
    // size instead of forcing one.
    val fontSizeValue = if (fontSizeVal != null) fontSizeVal.sp else TextUnit.Unspecified
    // These parse functions receive null whenever the key was absent, had the wrong type, or named
    // an unresolved variable.
    val fontWeight = parseFontWeight(fontWeightVal)
    // "italic" in lower case gives null, so the span keeps the font style of the surrounding text.
    val fontStyle = parseFontStyle(fontStyleVal)
    val textDecoration = parseTextDecoration(textDecorationVal)

    // Every field is always passed. An unresolved value reaches SpanStyle as Unspecified or as
    // whatever the parse function returns for null.
    return SpanStyle(
        color = color,
        fontSize = fontSizeValue,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        textDecoration = textDecoration
    )
}

/**
 * This matches case-sensitively like the other parsers, so "italic" gives null.
 */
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
    // Returns null both for a missing key and for a get that throws, so callers cannot tell the
    // two apart.
    return try {
        get(key)
    } catch (e: Throwable) {
        println("Error: ${e.message} - $key")
        null
    }
}

/**
 * Reads a key as prop does in Text, but without a default. buildAnnotatedText uses it on item, url
 * and text maps.
 */
private fun Map<String, Any?>.getResolveValue(key: String): Any? {
    val value = getValue(key)

    // A string wrapped in braces is a variable reference. "{primary}" is looked up as "primary".
    if (value is String && value.startsWith("{") && value.endsWith("}")) {
        val varKey = value.substring(1, value.lastIndex)

        // check is variables or hash variables
        if (varKey.contains("#")) {
            // Names with '#' resolve against this same map's variables through VariableResolver
            // instead of the local lookup.
            val additionalVariables = (get("variables") as? Map<String, Any?> ?: emptyMap())
            return VariableResolver.resolveVariable(additionalVariables, varKey)
        }

        // A missing or non-map "variables" entry falls back to an empty map for the lookup.
        val variables = (get("variables") as? Map<String, Any?> ?: emptyMap())
        return VariablesLocal.getVariable(variables, varKey)
    }

    // A value without braces, including a map or a number, is returned as it is.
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

    // lastIndex is the first character not yet appended, and it starts at 0.
    var lastIndex = 0

    return buildAnnotatedString {
        // Matches run from left to right without overlapping. For "a @1{b} c", "a " is appended
        // first, then "b" with items[0]; lastIndex becomes 7, so the tail " c" is appended last.
        regex.findAll(content).forEach { matchResult ->
            append(content.substring(lastIndex, matchResult.range.first))

            // The inner text needs at least one character, so "@1{}" does not match and stays in
            // the output literally.
            val (numText, innerText) = matchResult.destructured

            // Converts to a 0-based index. A digit run too large for Int gives null from
            // toIntOrNull, so it becomes -1 like "@0{...}" and the inner text is appended
            // unstyled.
            val index = numText.toIntOrNull()?.minus(1) ?: -1
            if (index >= 0 && index < items.size) {
                // The same item can serve several markers, so "@1{a} @1{b}" styles both texts from
                // items[0].
                val itemData = items[index]

                // The "url" entry must be a map, or a reference to one. Its "value" gives the link
                // and its "style" gives the link's look.
                val linkUrlValue =
                    (itemData.getResolveValue("url") as? Map<String, Any?>)?.let { valueAnnotation ->
                        VariableResolver.resolveValue(
                            value = valueAnnotation,
                            parentMapContainingVariables = itemData,
                            isGradient = "url".startsWith("gradient")
                        )
                    }
                // The "text" entry must also be a map, and the only entry read from it is "style".
                val textData =
                    (itemData.getResolveValue("text") as? Map<String, Any?>)?.let { valueAnnotation ->
                        VariableResolver.resolveValue(
                            value = valueAnnotation,
                            parentMapContainingVariables = itemData,
                            isGradient = "text".startsWith("gradient")
                        )
                    }

                // A "url" entry takes precedence over "text". If the item has neither map, the
                // matched segment is not appended at all.
                if (linkUrlValue != null) {
                    val urlValue = linkUrlValue.getResolveValue("value") as? String
                    // The URL can itself be a "{...}" reference. getResolveValue resolves it
                    // against the url map's variables before resolveValue runs.
                    val resolvedUrl =
                        urlValue?.let {
                            VariableResolver.resolveValue(
                                value = it,
                                parentMapContainingVariables = linkUrlValue,
                                isGradient = "value".startsWith("gradient")
                            )
                        }

                    // The link's style is read from the url map, so a "text" entry's style goes
                    // unused whenever "url" is present.
                    val styleMap = linkUrlValue.getResolveValue("style") as? Map<String, Any?>
                    val resolvedStyleMap =
                        styleMap?.let {
                            VariableResolver.resolveValue(
                                value = it,
                                parentMapContainingVariables = linkUrlValue,
                                isGradient = "style".startsWith("gradient")
                            )
                        }
                    val styleData = toSpanStyle(resolvedStyleMap, isDarkTheme)

                    // A missing value gives a link with an empty URL, and a missing style gives an
                    // empty SpanStyle for the link's styles.
                    withLink(
                        LinkAnnotation.Url(
                            resolvedUrl ?: "",
                            styles = TextLinkStyles(styleData ?: SpanStyle())
                        )
                    ) {
                        // Only the inner text is linked, and the "@N{" and "}" around it are never
                        // appended.
                        append(innerText)
                    }
                } else if (textData != null) {
                    // This style comes from the text map's own "style", with references resolved
                    // against that map.
                    val styleData =
                        toSpanStyle(
                            (textData.getResolveValue("style")
                                    as? Map<String, Any?>)?.let { styleMap ->
                                VariableResolver.resolveValue(
                                    value = styleMap,
                                    parentMapContainingVariables = textData,
                                    isGradient = "style".startsWith("gradient")
                                )
                            },
                            isDarkTheme
                        )

                    // toSpanStyle returns null only when there is no style map, and the text is
                    // then appended plain.
                    if (styleData != null) {
                        withStyle(styleData) {
                            append(innerText)
                        }
                    } else {
                        append(innerText)
                    }
                }
            } else {
                // An out-of-range marker still loses its "@N{" and "}" and keeps only the inner
                // text.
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

/**
 * Start and End follow the layout direction, while Left and Right do not.
 */
fun parseTextAlign(textAlign: String?): TextAlign? = when (textAlign) {
    "Start" -> TextAlign.Start
    "Justify" -> TextAlign.Justify
    "Center" -> TextAlign.Center
    "End" -> TextAlign.End
    "Left" -> TextAlign.Left
    "Right" -> TextAlign.Right
    else -> null
}

/**
 * "None" is a real TextDecoration that clears an inherited underline when merged, while null
 * leaves the inherited decoration in place.
 */
fun parseTextDecoration(textDecoration: String?): TextDecoration? = when (textDecoration) {
    "Underline" -> TextDecoration.Underline
    "LineThrough" -> TextDecoration.LineThrough
    "None" -> TextDecoration.None
    else -> null
}

/*
 * Builds a ComposeTextStyle from a map of style values.
 */
fun parseTextStyle(textStyleMap: Map<String, Any?>, isDarkTheme: Boolean): ComposeTextStyle {
    // On a lookup failure this logs the key and returns null, so one bad entry leaves only its own
    // field unset.
    fun getValue(key: String): Any? {
        // This local getValue hides the Map extension of the same name. Both print the key and
        // give null on a failing read.
        return try {
            textStyleMap[key]
        } catch (t: Throwable) {
            println("Error: ${t.message} - $key")
            null
        }
    }

    // A value written as "{id}" is looked up in the "variables" map
    @Suppress("UNCHECKED_CAST")
    fun getVariable(rawValue: Any?): Any? {
        // Only a string wrapped in braces is a reference: "{primary}" looks up id "primary". Any
        // other value passes through unchanged.
        val value = if (rawValue is String && rawValue.startsWith("{") && rawValue.endsWith("}")) {
            val id = rawValue.substring(1, rawValue.length - 1)
            if (id.contains("#")) {
                // A missing "variables" map counts as empty here too.
                VariableResolver.resolveVariable(textStyleMap["variables"] as? Map<String, Any?> ?: emptyMap(), id)
            } else {
                VariablesLocal.getVariable(
                    textStyleMap["variables"] as? Map<String, Any?> ?: emptyMap(),
                    id
                )
            }
        } else rawValue
        return value
    }

    // A value that is not a String, such as a color given as a number, gives null.
    fun getStringValue(key: String): String? {
        val rawValue = getValue(key)
        val variableValue = getVariable(rawValue)
        val strValue = variableValue as? String
        // No key read in this function starts with "gradient", so this flag is false for every
        // field here.
        return strValue?.let { VariableResolver.resolveValue(it, textStyleMap, key.startsWith("gradient")) }
    }

    // Unlike the shadow offsets below, a numeric string such as "16" is not parsed here and gives
    // null.
    fun getFloatValue(key: String): Float? {
        val rawValue = getValue(key)
        val variableValue = getVariable(rawValue)
        // Any Number type, such as Int or Double, is accepted. A non-numeric value gives null,
        // leaving the field unset.
        val floatValue = (variableValue as? Number)?.toFloat()
        return floatValue?.let { VariableResolver.resolveValue(it, textStyleMap, key.startsWith("gradient")) }
    }

    @Suppress("UNCHECKED_CAST")
    fun getMapValue(key: String): Map<String, Any?>? {
        val rawValue = getValue(key)
        val variableValue = getVariable(rawValue)
        // In this function, only "shadow" is read as a map.
        val mapValue = variableValue as? Map<String, Any?>
        return mapValue?.let { VariableResolver.resolveValue(it, textStyleMap, key.startsWith("gradient")) }
    }

    val colorStr = getStringValue("color")
    val fontSize = getFloatValue("fontSize")
    val fontWeightStr = getStringValue("fontWeight")
    val fontStyleStr = getStringValue("fontStyle")
    val fontSynthesisStr = getStringValue("fontSynthesis")
    // letterSpacing is taken in sp, like fontSize and lineHeight, so 0.5 gives 0.5.sp and 20 gives
    // 20.sp.
    val letterSpacing = getFloatValue("letterSpacing")
    // The number is a multiplier, so 0.5 gives BaselineShift(0.5f).
    val baselineShiftMultiplier = getFloatValue("baselineShift")
    // background goes through ColorParser with the same theme flag as color.
    val backgroundColorStr = getStringValue("background")
    val textDecorationStr = getStringValue("textDecoration")
    val shadowMap = getMapValue("shadow")
    val textAlignStr = getStringValue("textAlign")
    // Only "Ltr" and "Rtl" are recognized. Anything else gives null and leaves the direction
    // inherited.
    val textDirectionStr = getStringValue("textDirection")
    val lineHeightFontsize = getFloatValue("lineHeight")
    // The family is kept as a name here. Text loads it, and a top-level fontFamily takes
    // precedence over it.
    val fontFamilyStr = getStringValue("fontFamily")

    // Enum strings match case-sensitively; "weight" or an unknown name yields null rather than a
    // default.
    return ComposeTextStyle(
        color = colorStr?.let { ColorParser.resolveColor(it, isDarkTheme) },
        fontSize = fontSize?.sp,
        fontWeight = parseFontWeight(fontWeightStr),
        fontStyle = parseFontStyle(fontStyleStr),
        fontSynthesis = when (fontSynthesisStr) {
            "Weight" -> FontSynthesis.Weight
            "All" -> FontSynthesis.All
            "None" -> FontSynthesis.None
            "Style" -> FontSynthesis.Style
            else -> null
        },
        letterSpacing = letterSpacing?.sp,
        baselineShift = baselineShiftMultiplier?.let { BaselineShift(it) },
        background = backgroundColorStr?.let { ColorParser.resolveColor(it, isDarkTheme) },
        textDecoration = parseTextDecoration(textDecorationStr),
        shadow = shadowMap?.let { shadowMapValue ->
            val shadowColorStr = shadowMapValue["color"]?.toString()
            // Reading through toString accepts both numbers and numeric strings; a missing or
            // unparseable entry becomes 0f.
            val offsetX = shadowMapValue["offsetX"]?.toString()?.toFloatOrNull() ?: 0f
            val offsetY = shadowMapValue["offsetY"]?.toString()?.toFloatOrNull() ?: 0f
            val blurRadius = shadowMapValue["blurRadius"]?.toString()?.toFloatOrNull() ?: 0f

            // A shadow without a color is dropped entirely, even when offsets or blur are given.
            if (shadowColorStr != null) {
                // The shadow color was read through toString, so a color given as a number reaches
                // ColorParser as its text.
                Shadow(
                    color = ColorParser.resolveColor(shadowColorStr, isDarkTheme),
                    offset = Offset(
                        offsetX,
                        offsetY
                    ),
                    blurRadius = blurRadius
                )
            } else null
        },
        textAlign = parseTextAlign(textAlignStr),
        textDirection = when (textDirectionStr) {
            "Ltr" -> TextDirection.Ltr
            "Rtl" -> TextDirection.Rtl
            else -> null
        },
        lineHeight = lineHeightFontsize?.sp,
        fontFamily = fontFamilyStr
    )
}

/**
 * The style read from a "textStyle" map; a null field leaves the inherited value.
 */
data class ComposeTextStyle(
    val color: Color?,
    val fontSize: TextUnit?,
    val fontWeight: FontWeight?,
    val fontStyle: FontStyle?,
    val fontSynthesis: FontSynthesis?,
    val letterSpacing: TextUnit?,
    val baselineShift: BaselineShift?,
    val background: Color?,
    val textDecoration: TextDecoration?,
    val shadow: Shadow?,
    val textAlign: TextAlign?,
    val textDirection: TextDirection?,
    val lineHeight: TextUnit?,
    val fontFamily: String?
)
