/*
 * Typed read helpers for PrefStorage: each nullable loader asks load for one StoreValue subclass
 * under the key and unwraps its value, giving null whenever load returns null. Each defaultValue
 * overload calls its nullable twin and substitutes the default only for that null.
 */
package com.elrorel.core.android.storage.simple

// Loads

suspend fun PrefStorage.loadStringSet(key: String): Set<String>? = load(key, StoreValue.StringSetValue::class)?.value

/**
 * A stored empty set is returned as is, not replaced by the default.
 */
suspend fun PrefStorage.loadStringSet(key: String, defaultValue: Set<String>): Set<String> = loadStringSet(key) ?: defaultValue

suspend fun PrefStorage.loadString(key: String): String? = load(key, StoreValue.StringValue::class)?.value

/**
 * A missing value and a stored "" both yield null, because the null-safe check falls back to
 * false.
 */
suspend fun PrefStorage.loadNonEmptyString(key: String): String? = loadString(key).takeIf { it?.isNotEmpty() ?: false }

/**
 * Unlike loadNonEmptyString, a stored "" comes back as "" rather than the default.
 */
suspend fun PrefStorage.loadString(key: String, defaultValue: String): String = loadString(key) ?: defaultValue

suspend fun PrefStorage.loadInt(key: String): Int? = load(key, StoreValue.IntValue::class)?.value

suspend fun PrefStorage.loadInt(key: String, defaultValue: Int): Int = loadInt(key) ?: defaultValue

suspend fun PrefStorage.loadLong(key: String): Long? = load(key, StoreValue.LongValue::class)?.value

suspend fun PrefStorage.loadLong(key: String, defaultValue: Long): Long = loadLong(key) ?: defaultValue

suspend fun PrefStorage.loadDouble(key: String): Double? = load(key, StoreValue.DoubleValue::class)?.value

suspend fun PrefStorage.loadDouble(key: String, defaultValue: Double): Double = loadDouble(key) ?: defaultValue

suspend fun PrefStorage.loadFloat(key: String): Float? = load(key, StoreValue.FloatValue::class)?.value

suspend fun PrefStorage.loadFloat(key: String, defaultValue: Float): Float = loadFloat(key) ?: defaultValue

suspend fun PrefStorage.loadBoolean(key: String): Boolean? = load(key, StoreValue.BooleanValue::class)?.value

suspend fun PrefStorage.loadBoolean(key: String, defaultValue: Boolean): Boolean = loadBoolean(key) ?: defaultValue

suspend fun PrefStorage.loadByteArray(key: String): ByteArray? = load(key, StoreValue.ByteArrayValue::class)?.value

suspend fun PrefStorage.loadByteArray(key: String, defaultValue: ByteArray): ByteArray = loadByteArray(key) ?: defaultValue
