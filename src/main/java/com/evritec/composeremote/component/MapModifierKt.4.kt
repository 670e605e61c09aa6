package com.evritec.composeremote.component

import androidx.compose.ui.Modifier
import app.compose.variables.VariablesLocal

// Applies the "all", "horizontal", "vertical", "start", "top", "end" and "bottom" entries of the map
// as paddings. A value written as "{name}" is looked up in the map's "variables" entry.
fun Modifier.applyPadding2(paddingMap: Map<String, Any>): Modifier {
    // If reading the entry fails, the error is printed and the value counts as absent, which
    // leaves this padding null.
    val allVariable = runCatching { paddingMap["all"] }.onFailure { e -> println("Error: ${e.message} - all") }.getOrNull()
    val allValue: Int? = when {
        // Only a string that both starts with "{" and ends with "}" counts as a variable
        // reference. A plain string such as "8" falls to the else branch and yields null.
        allVariable is String && allVariable.startsWith("{") && allVariable.endsWith("}") -> {
            // Strips the surrounding braces, so "{gap}" gives "gap" and "{theme#gap}" gives
            // "theme#gap".
            val variableName = allVariable.substring(1, allVariable.lastIndex)
            // A "#" in the name sends the lookup through VariableResolver; plain names go through
            // VariablesLocal.
            val resolvedValue = if (variableName.contains("#")) {
                // Here "variables" must be present and must be a map. The unchecked cast throws on
                // a missing or non-map entry, and runCatching above does not cover it, so the
                // whole call fails.
                VariableResolver.resolveVariable(paddingMap["variables"] as Map<String, Any?>, variableName)
            } else {
                // Without a "#" in the name, a missing or non-map "variables" entry falls back to
                // an empty map instead of throwing.
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            // Fractional numbers are truncated toward zero, so 12.9 becomes 12 and -3.7 becomes
            // -3. Anything non-numeric, including a numeric string, yields null, and this padding
            // is then not applied.
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        // A direct number gets the same truncation as a resolved one, so 4.5 becomes 4.
        allVariable is Number -> allVariable.toInt()
        allVariable is Int -> allVariable
        else -> null
    }
    // The cast needs resolveGradient to return an Int or null, or it throws. The third argument is
    // always false, since "all" does not start with "gradient"; the same holds for every side
    // below.
    val allPadding = (if (allValue != null) VariableResolver.resolveGradient(allValue, paddingMap, "all".startsWith("gradient")) else null) as Int?

    val horizontalVariable = runCatching { paddingMap["horizontal"] }.onFailure { e -> println("Error: ${e.message} - horizontal") }.getOrNull()
    // Every remaining side follows the same rules as "all": brace references, "#" routing,
    // truncation and the cast on the resolved value.
    val horizontalValue: Int? = when {
        horizontalVariable is String && horizontalVariable.startsWith("{") && horizontalVariable.endsWith("}") -> {
            val variableName = horizontalVariable.substring(1, horizontalVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as Map<String, Any?>, variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        horizontalVariable is Number -> horizontalVariable.toInt()
        horizontalVariable is Int -> horizontalVariable
        else -> null
    }
    val horizontalPadding = (if (horizontalValue != null) VariableResolver.resolveGradient(horizontalValue, paddingMap, "horizontal".startsWith("gradient")) else null) as Int?

    val verticalVariable = runCatching { paddingMap["vertical"] }.onFailure { e -> println("Error: ${e.message} - vertical") }.getOrNull()
    val verticalValue: Int? = when {
        verticalVariable is String && verticalVariable.startsWith("{") && verticalVariable.endsWith("}") -> {
            val variableName = verticalVariable.substring(1, verticalVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as Map<String, Any?>, variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        verticalVariable is Number -> verticalVariable.toInt()
        verticalVariable is Int -> verticalVariable
        else -> null
    }
    val verticalPadding = (if (verticalValue != null) VariableResolver.resolveGradient(verticalValue, paddingMap, "vertical".startsWith("gradient")) else null) as Int?

    val startVariable = runCatching { paddingMap["start"] }.onFailure { e -> println("Error: ${e.message} - start") }.getOrNull()
    val startValue: Int? = when {
        startVariable is String && startVariable.startsWith("{") && startVariable.endsWith("}") -> {
            val variableName = startVariable.substring(1, startVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as Map<String, Any?>, variableName)
            } else {
                        VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        startVariable is Number -> startVariable.toInt()
        startVariable is Int -> startVariable
        else -> null
    }
    val startPadding = (if (startValue != null) VariableResolver.resolveGradient(startValue, paddingMap, "start".startsWith("gradient")) else null) as Int?

    val topVariable = runCatching { paddingMap["top"] }.onFailure { e -> println("Error: ${e.message} - top") }.getOrNull()
    val topValue: Int? = when {
        topVariable is String && topVariable.startsWith("{") && topVariable.endsWith("}") -> {
            val variableName = topVariable.substring(1, topVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as Map<String, Any?>, variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        topVariable is Number -> topVariable.toInt()
        topVariable is Int -> topVariable
        else -> null
    }
    val topPadding = (if (topValue != null) VariableResolver.resolveGradient(topValue, paddingMap, "top".startsWith("gradient")) else null) as Int?

    val endVariable = runCatching { paddingMap["end"] }.onFailure { e -> println("Error: ${e.message} - end") }.getOrNull()
    val endValue: Int? = when {
        endVariable is String && endVariable.startsWith("{") && endVariable.endsWith("}") -> {
            val variableName = endVariable.substring(1, endVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as Map<String, Any?>, variableName)
            } else {
                        VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        endVariable is Number -> endVariable.toInt()
        endVariable is Int -> endVariable
        else -> null
    }
    val endPadding = (if (endValue != null) VariableResolver.resolveGradient(endValue, paddingMap, "end".startsWith("gradient")) else null) as Int?

    val bottomVariable = runCatching { paddingMap["bottom"] }.onFailure { e -> println("Error: ${e.message} - bottom") }.getOrNull()
    val bottomValue: Int? = when {
        bottomVariable is String && bottomVariable.startsWith("{") && bottomVariable.endsWith("}") -> {
            val variableName = bottomVariable.substring(1, bottomVariable.lastIndex)
            val resolvedValue = if (variableName.contains("#")) {
                VariableResolver.resolveVariable(paddingMap["variables"] as Map<String, Any?>, variableName)
            } else {
                VariablesLocal.getVariable(paddingMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
            }
            when (resolvedValue) {
                is Number -> resolvedValue.toInt()
                is Int -> resolvedValue
                else -> null
            }
        }
        bottomVariable is Number -> bottomVariable.toInt()
        bottomVariable is Int -> bottomVariable
        else -> null
    }
    val bottomPadding = (if (bottomValue != null) VariableResolver.resolveGradient(bottomValue, paddingMap, "bottom".startsWith("gradient")) else null) as Int?

    return applyIfNotNull(allPadding) { all ->
        padAll(all)
    }.applyIfNotNull(horizontalPadding) { horizontal ->
        padHorizontal(horizontal)
    }.applyIfNotNull(verticalPadding) { vertical ->
        padVertical(vertical)
    }.applyIfNotNull(startPadding) { start ->
        padStart(start)
    }.applyIfNotNull(topPadding) { top ->
        padTop(top)
    }.applyIfNotNull(endPadding) { end ->
        padEnd(end)
    }.applyIfNotNull(bottomPadding) { bottom ->
        padBottom(bottom)
    }
}
