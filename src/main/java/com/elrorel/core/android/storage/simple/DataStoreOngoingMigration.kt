/*
 * Mirrors each key across a DataStore<Preferences> and a SharedPreferences file. Callers write
 * through save and remove, and a change listener carries direct SharedPreferences edits back into
 * DataStore. A save edits DataStore first and then commits the legacy file on the IO dispatcher;
 * that commit can trigger the listener, which runs a migration pass for the same key. A migration
 * pass reads the legacy value as each supported type in turn until one read does not throw
 * ClassCastException, then stores it as a typed entry, or deletes the key from DataStore when the
 * legacy file no longer has it.
 */
package com.elrorel.core.android.storage.simple

import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.byteArrayPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the new DataStore<Preferences> and the legacy SharedPreferences instances
 * in sync with one another.
 *
 * - Writes and removals go to both stores.
 * - Changes in the legacy SharedPreferences are copied into the DataStore.
 * - Byte arrays are only written to the DataStore.
 */
class DataStoreOngoingMigration(
    private val dataStore: DataStore<Preferences>,
    private val legacyStorage: SharedPreferences
) {

    /**
     * SupervisorJob keeps one failed migration launch from cancelling the scope, so later legacy
     * changes are still migrated.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // SharedPreferences holds its listeners weakly, so a strong reference is kept here.
    private val legacyChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (prefs == null || key == null) return@OnSharedPreferenceChangeListener
        // Each change gets its own coroutine, so the listener returns at once and the DataStore
        // edit runs on an IO thread.
        scope.launch {
            migrateChange(prefs, dataStore, key)
        }
    }

    init {
        // Registered at construction, so legacy commits made before this object exists are not
        // migrated.
        legacyStorage.registerOnSharedPreferenceChangeListener(legacyChangeListener)
    }

    /**
     * If the DataStore edit throws, the exception propagates before applyValueToLegacy runs, so
     * the legacy file keeps its old value.
     */
    suspend fun save(key: String, value: StoreValue) {
        dataStore.edit { prefs -> prefs.putTyped(key, value) }
        // The legacy commit also fires legacyChangeListener, which copies the value read from the
        // legacy store back into the DataStore; a double comes back as an equal float and is kept.
        applyValueToLegacy(legacyStorage, key, value)
    }

    /**
     * DataStore is cleared first; a following legacy remove can fire the listener, whose
     * migrateChange then finds the key absent and runs its DataStore removal chain on an entry
     * already gone.
     */
    suspend fun <T : StoreValue> remove(key: String, valueClass: KClass<T>) {
        dataStore.edit { prefs -> prefs.removeTyped(key, valueClass) }

        // Skipping an absent key avoids a commit that would rewrite the file for nothing.
        if (!legacyStorage.contains(key)) {
            return
        }

        editLegacy(legacyStorage) { editor -> editor.removeKey(key) }
    }

    private suspend fun applyValueToLegacy(prefs: SharedPreferences, key: String, value: StoreValue) {
        when (value) {
            is StoreValue.BooleanValue -> editLegacy(prefs) { putBooleanValue(key, value, it) }
            is StoreValue.IntValue -> editLegacy(prefs) { putIntValue(key, value, it) }
            is StoreValue.LongValue -> editLegacy(prefs) { putLongValue(key, value, it) }
            is StoreValue.FloatValue -> editLegacy(prefs) { putFloatValue(key, value, it) }
            is StoreValue.DoubleValue -> editLegacy(prefs) { putDoubleAsFloat(key, value, it) }
            is StoreValue.StringValue -> editLegacy(prefs) { putStringValue(key, value, it) }
            is StoreValue.StringSetValue -> editLegacy(prefs) { putStringSetValue(key, value, it) }
            is StoreValue.ByteArrayValue -> {
                // Legacy SharedPreferences cannot store byte arrays.
            }
        }
    }

    /**
     * The editor returned by action is not used, since the put and remove calls change the editor
     * itself; commit then writes synchronously, which is why this runs on Dispatchers.IO.
     */
    private suspend fun editLegacy(
        prefs: SharedPreferences,
        action: (SharedPreferences.Editor) -> SharedPreferences.Editor
    ) {
        withContext(Dispatchers.IO) {
            val editor = prefs.edit()
            action(editor)
            editor.commit()
        }
    }

    /**
     * Each cast holds because applyValueToLegacy calls each helper only from its matching branch;
     * passing another subtype would throw ClassCastException.
     */
    private fun putBooleanValue(key: String, value: StoreValue, editor: SharedPreferences.Editor) =
        editor.putBoolean(key, (value as StoreValue.BooleanValue).value)

    private fun putIntValue(key: String, value: StoreValue, editor: SharedPreferences.Editor) =
        editor.putInt(key, (value as StoreValue.IntValue).value)

    private fun putLongValue(key: String, value: StoreValue, editor: SharedPreferences.Editor) =
        editor.putLong(key, (value as StoreValue.LongValue).value)

    private fun putFloatValue(key: String, value: StoreValue, editor: SharedPreferences.Editor) =
        editor.putFloat(key, (value as StoreValue.FloatValue).value)

    /**
     * Narrowing loses precision and range: 0.1 is stored as 0.1f, which reads back as
     * 0.10000000149011612, and 1e40 becomes Infinity.
     */
    private fun putDoubleAsFloat(key: String, value: StoreValue, editor: SharedPreferences.Editor) =
        editor.putFloat(key, (value as StoreValue.DoubleValue).value.toFloat())

    private fun putStringValue(key: String, value: StoreValue, editor: SharedPreferences.Editor) =
        editor.putString(key, (value as StoreValue.StringValue).value)

    private fun putStringSetValue(key: String, value: StoreValue, editor: SharedPreferences.Editor) =
        editor.putStringSet(key, (value as StoreValue.StringSetValue).value)

    /**
     * Inside this extension, remove(key) resolves to Editor.remove, not to the class's
     * two-argument remove.
     */
    private fun SharedPreferences.Editor.removeKey(key: String) = remove(key)

    // Tries each supported type in turn and stops at the first one that succeeds.
    private suspend fun migrateChange(prefs: SharedPreferences, dataStore: DataStore<Preferences>, key: String) {
        if (prefs.contains(key)) {
            // For a key holding Int 5: readString and readBoolean throw ClassCastException and
            // give false, readInt returns 5, IntValue(5) is written, and the chain stops without
            // trying long, float or set.
            migrateValue(prefs, key) { readString(key, it) } ||
                migrateValue(prefs, key) { readBoolean(key, it) } ||
                migrateValue(prefs, key) { readInt(key, it) } ||
                migrateValue(prefs, key) { readLong(key, it) } ||
                migrateValue(prefs, key) { readFloat(key, it) } ||
                migrateValue(prefs, key) { readStringSet(key, it) }
            return
        }

        // The key is gone from the legacy file, so it is removed from DataStore; each call returns
        // true unless its edit throws ClassCastException, so later key types are tried only after
        // such a throw.
        removeFromDataStore(dataStore, stringPreferencesKey(key)) ||
            removeFromDataStore(dataStore, booleanPreferencesKey(key)) ||
            removeFromDataStore(dataStore, intPreferencesKey(key)) ||
            removeFromDataStore(dataStore, longPreferencesKey(key)) ||
            removeFromDataStore(dataStore, floatPreferencesKey(key)) ||
            removeFromDataStore(dataStore, doublePreferencesKey(key)) ||
            removeFromDataStore(dataStore, stringSetPreferencesKey(key)) ||
            removeFromDataStore(dataStore, byteArrayPreferencesKey(key))
    }

    private suspend fun <T : Any> migrateValue(
        prefs: SharedPreferences,
        key: String,
        getter: (SharedPreferences) -> T?
    ): Boolean {
        // A null from the getter, or from a type mismatch caught in readLegacy, returns false so
        // migrateChange tries the next type.
        val rawValue = readLegacy(prefs, getter) ?: return false
        val storeValue = rawValue.toPreferenceValue()
        if (storeValue == null) {
            return false
        }

        dataStore.edit { preferences ->
            // Legacy keeps a double as a float, which must not replace the double it came from.
            val storedDouble = preferences.asMap()[doublePreferencesKey(key)] as? Double
            // If DataStore holds double 0.1 and legacy returns 0.1f, then 0.1.toFloat() equals
            // 0.1f and the write is skipped; with no stored double, storedDouble is null, the
            // comparison is unequal, and the value is written.
            if (storeValue !is StoreValue.FloatValue || storedDouble?.toFloat() != storeValue.value) {
                preferences.putTyped(key, storeValue)
            }
        }
        // Returns true even when the write was skipped, so the type chain in migrateChange still
        // stops here.
        return true
    }

    private suspend fun removeFromDataStore(dataStore: DataStore<Preferences>, key: Preferences.Key<*>): Boolean {
        // Only ClassCastException counts as a miss; any other exception from edit propagates out
        // of migrateChange into its launched coroutine.
        return try {
            dataStore.edit { preferences -> preferences.remove(key) }
            true
        } catch (e: ClassCastException) {
            false
        }
    }

    /**
     * A ClassCastException from a SharedPreferences getter means the stored value has another
     * type; it becomes null so the caller moves on.
     */
    private fun <T> readLegacy(prefs: SharedPreferences, getter: (SharedPreferences) -> T?): T? {
        return try {
            getter(prefs)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * The defaults matter only if the key is gone by read time, since migrateChange checks
     * contains first.
     */
    private fun readBoolean(key: String, prefs: SharedPreferences): Boolean? = prefs.getBoolean(key, false)
    private fun readInt(key: String, prefs: SharedPreferences): Int? = prefs.getInt(key, -1)
    private fun readLong(key: String, prefs: SharedPreferences): Long? = prefs.getLong(key, -1L)
    private fun readFloat(key: String, prefs: SharedPreferences): Float? = prefs.getFloat(key, -1f)
    private fun readString(key: String, prefs: SharedPreferences): String? = prefs.getString(key, "")
    private fun readStringSet(key: String, prefs: SharedPreferences): Set<String>? = prefs.getStringSet(key, emptySet())

    private fun <T> T.toPreferenceValue(): StoreValue? {
        return when (this) {
            is Boolean -> StoreValue.BooleanValue(this)
            is Int -> StoreValue.IntValue(this)
            is Long -> StoreValue.LongValue(this)
            is Float -> StoreValue.FloatValue(this)
            is Double -> StoreValue.DoubleValue(this)
            is String -> StoreValue.StringValue(this)
            is ByteArray -> StoreValue.ByteArrayValue(this)
            is Set<*> -> if (this.isNotEmpty() && this.first() !is String) {
                null
            } else {
                StoreValue.StringSetValue(this as Set<String>)
            }
            else -> null
        }
    }
}
