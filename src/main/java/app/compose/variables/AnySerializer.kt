/*
 * Converts between arbitrary Kotlin values and JSON for kotlinx.serialization. Decoding reads the
 * input as a JsonElement. It maps objects to Map<String, Any>, arrays to List, and primitives to
 * String, Boolean, Int, Long or Double, handing nested values to fromJsonElement, which repeats
 * that mapping recursively. Encoding dispatches on the runtime type and recurses through
 * AnySerializer itself for map values.
 */
package app.compose.variables

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.*
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

object AnySerializer : KSerializer<Any> {
    /**
     * buildSerialDescriptor with a non-class kind is internal API, hence the opt-in; the
     * descriptor declares no elements.
     */
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor =
        buildSerialDescriptor("Any", PolymorphicKind.OPEN)

    override fun deserialize(decoder: Decoder): Any {
        // Decoding into JsonElement works only when the decoder comes from Json; other formats
        // throw here.
        val element = decoder.decodeSerializableValue(JsonElement.serializer())
        return when (element) {
            is JsonObject -> element.mapValues { fromJsonElement(it.value) }
            is JsonArray -> element.map { fromJsonElement(it) }
            is JsonPrimitive -> when {
                // Order matters: strings come first so a quoted "true" or "3" stays a String. Int
                // and Long are tried before Double, so 3 decodes as Int, 3000000000 as Long and 3.5
                // as Double. JSON null matches no branch and throws.
                element.isString -> element.content
                element.booleanOrNull != null -> element.boolean
                element.intOrNull != null -> element.int
                element.longOrNull != null -> element.long
                element.doubleOrNull != null -> element.double
                else -> throw SerializationException("Unknown primitive type")
            }
        }
    }

    /**
     * Only String, Int, Float, Double, Boolean, lists and maps are written; every other runtime
     * type reaches the else branch and throws SerializationException.
     */
    override fun serialize(encoder: Encoder, value: Any) {
        when (value) {
            is String -> encoder.encodeString(value)
            is Int -> encoder.encodeInt(value)
            is Float -> encoder.encodeFloat(value)
            is Double -> encoder.encodeDouble(value)
            is Boolean -> encoder.encodeBoolean(value)
            is List<*> -> when {
                // An empty list passes this check and is written as an empty string list; a mixed
                // list such as ["a", 1] fails both checks and throws.
                value.all { it is String } -> encoder.encodeSerializableValue(
                    ListSerializer(String.serializer()),
                    value as List<String>
                )

                // The cast is unchecked, so String keys are assumed rather than verified; each map
                // value is encoded recursively through AnySerializer.
                value.all { it is Map<*, *> } -> encoder.encodeSerializableValue(
                    ListSerializer(MapSerializer(String.serializer(), AnySerializer)),
                    value as List<Map<String, Any>>
                )

                else -> throw SerializationException("Unsupported list type: $value")
            }

            is Map<*, *> -> encoder.encodeSerializableValue(
                MapSerializer(String.serializer(), AnySerializer),
                value as Map<String, Any>
            )

            else -> throw SerializationException("Unsupported type: $value")
        }
    }

    /**
     * deserialize calls this for every nested value, so its primitive order must match the ladder
     * there, or top-level and nested values would decode differently.
     */
    fun fromJsonElement(element: JsonElement): Any {
        return when (element) {
            is JsonObject -> element.mapValues { (_, value) ->
                fromJsonElement(value)
            }

            is JsonArray -> element.map { fromJsonElement(it) }
            is JsonPrimitive -> {
                // A nested JSON null also matches no branch, so an object like {"a": null} fails
                // as a whole rather than dropping the key.
                when {
                    element.isString -> element.content
                    element.booleanOrNull != null -> element.boolean
                    element.intOrNull != null -> element.int
                    element.longOrNull != null -> element.long
                    element.doubleOrNull != null -> element.double
                    else -> throw SerializationException("Unknown primitive type")
                }
            }
        }
    }
}
