package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import app.ui.color.ColorParser
import app.compose.variables.VariablesLocal

val LocalBooleanFlag = compositionLocalOf {
    createDefaultBoolean()
}

// Values written as "{path}" are looked up in the map's "variables"; a path containing '#' is resolved as a reference.
@Composable
fun createLinearGradientBrush(gradientMap: Map<String, Any?>, isDarkTheme: Boolean): Brush? {
    return try {
        val stopsVal = runCatching { gradientMap["colorStops"] }
            .onFailure { println("Error: ${it.message} - colorStops") }
            .getOrNull()
        // Braces are stripped by position: "{a.b}" has lastIndex 4, so substring(1, 4) gives
        // "a.b", and "{}" gives an empty path.
        val rawStops = (if (stopsVal is String && stopsVal.startsWith("{") && stopsVal.endsWith("}")) {
            val path = stopsVal.substring(1, stopsVal.lastIndex)
            // For a '#' path "variables" must be a map, or the cast throws and the function
            // returns null; the plain-path branch below falls back to an empty map instead.
            if (path.contains("#")) {
                GradientResolver.resolveReference(gradientMap["variables"] as Map<String, Any?>, path)
            } else {
                VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
            }
        } else {
            stopsVal
        }) as? List<Map<String, Any?>>

        val resolvedStops = rawStops?.let { stopsList ->
            val resolvedList = GradientResolver.resolveValue(
                stopsList,
                gradientMap,
                "colorStops".startsWith("gradient")
            ) as List<Map<String, Any?>>?
            resolvedList
        }

        val resolvedStart = runCatching { gradientMap["start"] }
            .onFailure { println("Error: ${it.message} - start") }
            .getOrNull()?.let { resolvedVal ->
                val rawStart = if (resolvedVal is String && resolvedVal.startsWith("{") && resolvedVal.endsWith("}")) {
                    val path = resolvedVal.substring(1, resolvedVal.lastIndex)
                    if (path.contains("#")) {
                        GradientResolver.resolveReference(gradientMap["variables"] as Map<String, Any?>, path)
                    } else {
                        VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                    }
                } else {
                    resolvedVal
                }
                rawStart as? Map<String, Any?>
            }

        val rawStart = resolvedStart?.let { startMap ->
            val resolvedMap = GradientResolver.resolveValue(
                startMap,
                gradientMap,
                "start".startsWith("gradient")
            ) as Map<String, Any?>?
            resolvedMap
        }

        val resolvedEnd = runCatching { gradientMap["end"] }
            .onFailure { println("Error: ${it.message} - end") }
            .getOrNull()?.let { resolvedVal ->
                val rawEnd = if (resolvedVal is String && resolvedVal.startsWith("{") && resolvedVal.endsWith("}")) {
                    val path = resolvedVal.substring(1, resolvedVal.lastIndex)
                    if (path.contains("#")) {
                        GradientResolver.resolveReference(gradientMap["variables"] as Map<String, Any?>, path)
                    } else {
                        VariablesLocal.getVariable(gradientMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                    }
                } else {
                    resolvedVal
                }
                rawEnd as? Map<String, Any?>
            }

        val rawEnd = resolvedEnd?.let { endMap ->
            val resolvedMap = GradientResolver.resolveValue(
                endMap,
                gradientMap,
                "end".startsWith("gradient")
            ) as Map<String, Any?>?
            resolvedMap
        }

        val composeStops = resolvedStops?.mapNotNull { stopMap ->
            val posVal = runCatching { stopMap["position"] }
                .onFailure { println("Error: ${it.message} - position") }
                .getOrNull()?.let { rawPosVal ->
                    val rawPos = if (rawPosVal is String && rawPosVal.startsWith("{") && rawPosVal.endsWith("}")) {
                        val path = rawPosVal.substring(1, rawPosVal.lastIndex)
                        if (path.contains("#")) {
                            // Each stop resolves its own placeholders against the stop's
                            // "variables", not the gradient's.
                            GradientResolver.resolveReference(stopMap["variables"] as Map<String, Any?>, path)
                        } else {
                            VariablesLocal.getVariable(stopMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                        }
                    } else {
                        rawPosVal
                    }
                    // Only Number values survive, so a numeric string such as "0.5" drops this
                    // stop.
                    rawPos as? Number
                }?.let { numberVal ->
                    val resolvedNum = GradientResolver.resolveValue(
                        numberVal,
                        stopMap,
                        "position".startsWith("gradient")
                    ) as Number?
                    resolvedNum
                }

            val colorVal = runCatching { stopMap["color"] }
                .onFailure { println("Error: ${it.message} - color") }
                .getOrNull()?.let { rawColorVal ->
                    val rawColor = if (rawColorVal is String && rawColorVal.startsWith("{") && rawColorVal.endsWith("}")) {
                        val path = rawColorVal.substring(1, rawColorVal.lastIndex)
                        if (path.contains("#")) {
                            GradientResolver.resolveReference(stopMap["variables"] as Map<String, Any?>, path)
                        } else {
                            VariablesLocal.getVariable(stopMap["variables"] as? Map<String, Any?> ?: emptyMap(), path)
                        }
                    } else {
                        rawColorVal
                    }
                    rawColor as? String
                }?.let { strVal ->
                    val resolvedStr = GradientResolver.resolveValue(
                        strVal,
                        stopMap,
                        "color".startsWith("gradient")
                    ) as String?
                    resolvedStr
                }

            // A stop without both a position and a color is skipped rather than given a default.
            if (posVal != null && colorVal != null) {
                val parsedColor = ColorParser.resolveColor(colorVal, isDarkTheme)
                // Pairs of offset fraction and color are passed to Compose as color stops.
                posVal.toFloat() to parsedColor
            } else {
                null
            }
        }

        // A missing start, or a non-numeric x or y, falls back to 0, the top-left corner.
        val startOffset = Offset(
            x = (rawStart?.get("x") as? Number)?.toFloat() ?: 0f,
            y = (rawStart?.get("y") as? Number)?.toFloat() ?: 0f
        )

        // An infinite end makes Compose stretch the gradient to the far corner of the drawing
        // area, which matches its own default.
        val endOffset = Offset(
            x = (rawEnd?.get("x") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY,
            y = (rawEnd?.get("y") as? Number)?.toFloat() ?: Float.POSITIVE_INFINITY
        )

        // With no usable stops the caller gets null rather than a gradient.
        if (composeStops != null && composeStops.isNotEmpty()) {
            Brush.linearGradient(
                *composeStops.toTypedArray(),
                start = startOffset,
                end = endOffset
            )
        } else {
            null
        }
    } catch (_: Throwable) {
        null
    }
}
