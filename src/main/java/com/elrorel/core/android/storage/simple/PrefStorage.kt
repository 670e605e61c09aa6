package com.elrorel.core.android.storage.simple

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import serialization.defaultJson

interface PrefStorage {

    companion object {

        /**
         * Creates a [PrefStorage] on the default datastore, which migrates from [legacyPrefsName].
         */
        fun create(
            appContext: Context,
            legacyPrefsName: String,
            legacyPrefs: SharedPreferences,
            json: Json = defaultJson()
        ): PrefStorage = createForDataStore(createDataStore(appContext, legacyPrefsName), legacyPrefs, json)

        /**
         * Creates a [PrefStorage] on [defaultPrefDataStore], still reading from [legacyPrefs].
         */
        fun createForDataStore(
            defaultPrefDataStore: DataStore<Preferences>,
            legacyPrefs: SharedPreferences,
            json: Json
        ): PrefStorage {
            // The ongoing migration and the storage are built on the same datastore instance, so
            // migrated values land where PrefDataStore reads and writes.
            val migration = DataStoreOngoingMigration(defaultPrefDataStore, legacyPrefs)
            return PrefDataStore(json, defaultPrefDataStore, migration)
        }
    }

    /**
     * Save [value] under [key] using [serializer].
     */
    suspend fun <T> save(key: String, value: T, serializer: KSerializer<T>)

    /**
     * Load a [StoreValue] of [valueClass] under [key].
     */
    suspend fun <T : StoreValue> load(key: String, valueClass: KClass<T>): T?

    /**
     * Load an object under [key] using [deserializer].
     */
    suspend fun <T> loadSerialized(key: String, deserializer: KSerializer<T>): T?
}
