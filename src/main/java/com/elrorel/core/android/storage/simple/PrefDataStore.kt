/*
 * Wraps a Preferences DataStore as typed key-value storage and runs each suspend call on the IO
 * dispatcher. Reads come straight from the DataStore data flow. Writes and removals all go through
 * the migration object. Serializable objects are written as JSON strings and decoded from the
 * string key when read. The observe methods return live flows, while load, loadSerialized and
 * contains take only the first snapshot.
 */
package com.elrorel.core.android.storage.simple

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlin.reflect.KClass

internal class PrefDataStore(
    private val json: Json,
    private val dataStore: DataStore<Preferences>,
    private val migration: DataStoreOngoingMigration
) : PrefStorage {

    suspend fun <T : StoreValue> contains(key: String, klass: KClass<T>): Boolean =
        withContext(Dispatchers.IO) {
            // firstOrNull takes one snapshot, and the elvis fallback gives false if the flow ends
            // without emitting.
            dataStore.data
                .map { it.containsTyped(key, klass) }
                .firstOrNull() ?: false
        }

    suspend fun <T : StoreValue> remove(key: String, klass: KClass<T>) {
        withContext(Dispatchers.IO) {
            migration.remove(key, klass)
        }
    }

    suspend fun <T : StoreValue> store(key: String, value: T) {
        withContext(Dispatchers.IO) {
            migration.save(key, value)
        }
    }

    // Serialized values are kept as JSON strings
    override suspend fun <T> save(key: String, value: T, serializer: KSerializer<T>) {
        withContext(Dispatchers.IO) {
            val encoded = json.encodeToString(serializer, value)
            migration.save(key, StoreValue.StringValue(encoded))
        }
    }

    override suspend fun <T : StoreValue> load(key: String, klass: KClass<T>): T? =
        withContext(Dispatchers.IO) {
            observe(key, klass).firstOrNull()
        }

    override suspend fun <T> loadSerialized(key: String, serializer: KSerializer<T>): T? =
        withContext(Dispatchers.IO) {
            observe(key, serializer).firstOrNull()
        }

    fun <T : StoreValue> observe(key: String, klass: KClass<T>): Flow<T?> = dataStore.data
        .map { it.getTyped(key, klass) }
        .distinctUntilChanged()


    fun <T> observe(key: String, serializer: KSerializer<T>): Flow<T?> = dataStore.data
        .map { it[stringPreferencesKey(key)]?.let { json.decodeFromString(serializer, it) } }
        .distinctUntilChanged()
}
