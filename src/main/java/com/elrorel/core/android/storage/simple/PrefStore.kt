/*
 * Maps the sealed StoreValue wrappers onto typed DataStore preference keys. A StoreValue class, or
 * a value's own subtype, picks the key type for a plain string name, and the helpers read, test,
 * remove or write through that key. createDataStore builds the preferences DataStore with a
 * PrefMigration from the named SharedPreferences, so legacy entries are copied in before the store
 * is first used. Callers supply the StoreValue class for each key themselves, because nothing here
 * records which type was stored.
 */
package com.elrorel.core.android.storage.simple

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.byteArrayPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlin.reflect.KClass

/**
 * The migration list runs when DataStore first loads its data, before any read or write completes.
 * The name argument only selects the file, and its default is used unless a caller overrides it.
 */
internal fun createDataStore(
    appContext: Context,
    legacyPrefsName: String,
    name: String = "DefaultPreferencesDataStore"
): DataStore<Preferences> =
    PreferenceDataStoreFactory.create(
        migrations = listOf(PrefMigration(appContext, legacyPrefsName)),
        produceFile = { appContext.preferencesFile(name) }
    )

/**
 * Delegates to the DataStore helper, which places the file under the app's files directory with
 * the preferences file suffix.
 */
internal fun Context.preferencesFile(name: String) = preferencesDataStoreFile(name)

@Suppress("IMPLICIT_CAST_TO_ANY") // assured via the when pattern
internal fun <T : StoreValue> Preferences.getTyped(key: String, valueClass: KClass<T>): T? {
    // Each branch builds the key type matching valueClass and wraps the stored value if one is
    // present, while a missing key gives null. For example, IntValue::class with key "count"
    // holding 5 returns IntValue(5). A StoreValue subtype without a branch here reaches error and
    // throws IllegalStateException.
    val result = when (valueClass) {
        StoreValue.StringValue::class -> this[stringPreferencesKey(key)]?.let { StoreValue.StringValue(it) }
        StoreValue.BooleanValue::class -> this[booleanPreferencesKey(key)]?.let { StoreValue.BooleanValue(it) }
        StoreValue.IntValue::class -> this[intPreferencesKey(key)]?.let { StoreValue.IntValue(it) }
        StoreValue.LongValue::class -> this[longPreferencesKey(key)]?.let { StoreValue.LongValue(it) }
        StoreValue.FloatValue::class -> this[floatPreferencesKey(key)]?.let { StoreValue.FloatValue(it) }
        StoreValue.DoubleValue::class -> this[doublePreferencesKey(key)]?.let { StoreValue.DoubleValue(it) }
        StoreValue.StringSetValue::class -> this[stringSetPreferencesKey(key)]?.let { StoreValue.StringSetValue(it) }
        StoreValue.ByteArrayValue::class -> this[byteArrayPreferencesKey(key)]?.let { StoreValue.ByteArrayValue(it) }
        else -> error("Unhandled StoreValue type: ${valueClass.simpleName}")
    }
    // The branch chosen by valueClass always produces an instance of that class or null, so this
    // unchecked cast to T holds.
    @Suppress("UNCHECKED_CAST")
    return result as T?
}

/**
 * Tests presence only for the key that keyFor builds from valueClass and the name.
 */
internal fun <T : StoreValue> Preferences.containsTyped(key: String, valueClass: KClass<T>): Boolean =
    contains(valueClass.keyFor(key))

/**
 * Same class-to-key-type mapping as getTyped, removeTyped and putTyped use. A new StoreValue
 * subtype needs a branch in all four.
 */
internal fun <T : StoreValue> KClass<T>.keyFor(key: String): Preferences.Key<*> = when (this) {
    StoreValue.StringValue::class -> stringPreferencesKey(key)
    StoreValue.BooleanValue::class -> booleanPreferencesKey(key)
    StoreValue.IntValue::class -> intPreferencesKey(key)
    StoreValue.LongValue::class -> longPreferencesKey(key)
    StoreValue.FloatValue::class -> floatPreferencesKey(key)
    StoreValue.DoubleValue::class -> doublePreferencesKey(key)
    StoreValue.StringSetValue::class -> stringSetPreferencesKey(key)
    StoreValue.ByteArrayValue::class -> byteArrayPreferencesKey(key)
    else -> error("Unhandled StoreValue type: $simpleName")
}

@Suppress("IMPLICIT_CAST_TO_ANY") // assured via the when pattern
internal fun <T : StoreValue> MutablePreferences.removeTyped(key: String, valueClass: KClass<T>): T? {
    // Returns the removed entry wrapped in the StoreValue class given by valueClass. Exceptions
    // from error in the else branch are not caught and propagate to the caller.
    return try {
        when (valueClass) {
            StoreValue.StringValue::class -> StoreValue.StringValue(remove(stringPreferencesKey(key)))
            StoreValue.BooleanValue::class -> StoreValue.BooleanValue(remove(booleanPreferencesKey(key)))
            StoreValue.IntValue::class -> StoreValue.IntValue(remove(intPreferencesKey(key)))
            StoreValue.LongValue::class -> StoreValue.LongValue(remove(longPreferencesKey(key)))
            StoreValue.FloatValue::class -> StoreValue.FloatValue(remove(floatPreferencesKey(key)))
            StoreValue.DoubleValue::class -> StoreValue.DoubleValue(remove(doublePreferencesKey(key)))
            StoreValue.StringSetValue::class -> StoreValue.StringSetValue(remove(stringSetPreferencesKey(key)))
            StoreValue.ByteArrayValue::class -> StoreValue.ByteArrayValue(remove(byteArrayPreferencesKey(key)))
            else -> error("Unhandled StoreValue type: ${valueClass.simpleName}")
        } as T
    } catch (e: ClassCastException) {
        // Reached when the stored value's type does not match valueClass and fails the cast where
        // it is passed to the wrapper.
        null
    } catch (e: NullPointerException) {
        // Reached when the key is absent: the null from remove fails the wrapper constructor's
        // non-null parameter check or primitive unboxing.
        null
    }
}

internal fun MutablePreferences.putTyped(key: String, value: StoreValue) {
    // The subtype of value alone picks the key type, so every current StoreValue subtype is listed
    // here. Setting a name that already exists replaces the earlier entry.
    when (value) {
        is StoreValue.StringValue -> set(stringPreferencesKey(key), value.value)
        is StoreValue.BooleanValue -> set(booleanPreferencesKey(key), value.value)
        is StoreValue.IntValue -> set(intPreferencesKey(key), value.value)
        is StoreValue.LongValue -> set(longPreferencesKey(key), value.value)
        is StoreValue.FloatValue -> set(floatPreferencesKey(key), value.value)
        is StoreValue.DoubleValue -> set(doublePreferencesKey(key), value.value)
        is StoreValue.StringSetValue -> set(stringSetPreferencesKey(key), value.value)
        is StoreValue.ByteArrayValue -> set(byteArrayPreferencesKey(key), value.value)
    }
}
