package app.compose.variables

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

object VariablesLocal {
    /**
     * Outside any provider, readers get an empty map, never null.
     */
    val variablesLocal: ProvidableCompositionLocal<Map<String, Map<String, Any>>> =
        compositionLocalOf { emptyVariables() }

     private fun emptyVariables(): Map<String, Map<String, Any>> {
        return emptyMap()
    }

    // Returns the wrapped "value" of a map entry, the map itself if it has none, or null if the entry is not a map.
    fun getVariable(
        variables: Map<String, Any?>,
        key: String
    ): Any? {
        val map = variables[key] as? Map<*, *>
        return if (map != null && map.containsKey("value")) map["value"] else map
    }

    /**
     * Wraps the value as {"value": value} so that getVariable unwraps it again. Any existing entry
     * with the same name is replaced.
     */
    fun MutableMap<String, Any>.putVariable(pair: Pair<String, Any>) {
        val (name, value) = pair
        this[name] = buildMap<String, Any> {
            put("value", value)
        }
    }
}
