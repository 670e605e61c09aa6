/*
 * Sealed set of wrappers, one per type the preferences DataStore can hold. The PrefStore helpers
 * use the subtype to choose the typed key.
 */
package com.elrorel.core.android.storage.simple

/**
 * Wrappers around the value types that the preferences datastore supports.
 */
sealed interface StoreValue {

    data class StringValue(val value: String) : StoreValue

    data class BooleanValue(val value: Boolean) : StoreValue

    data class IntValue(val value: Int) : StoreValue

    data class LongValue(val value: Long) : StoreValue

    data class FloatValue(val value: Float) : StoreValue

    data class DoubleValue(val value: Double) : StoreValue

    data class StringSetValue(val value: Set<String>) : StoreValue

    /**
     * Arrays compare by identity, so equality and hashing are overridden to use contents. Two
     * wrappers of byteArrayOf(1) are therefore equal.
     */
    data class ByteArrayValue(val value: ByteArray) : StoreValue {
        override fun equals(other: Any?): Boolean = other is ByteArrayValue && value.contentEquals(other.value)

        override fun hashCode() = value.contentHashCode()
    }
}
