/*
 * Holds one shared Json instance that skips unknown keys, accepts lenient input and resolves
 * contextual Any values.
 */
package app.compose.variables

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule

object JsonConfig {
    val json = Json {
        configureJson(this)
    }

    private fun configureJson(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true  // Ignore unknown keys
        builder.isLenient = true         // Allow lenient parsing
        builder.serializersModule =
            SerializersModule {
                // Fields of type Any marked @Contextual are read and written through
                // AnySerializer.
                contextual(Any::class, AnySerializer)
            }
    }
}
