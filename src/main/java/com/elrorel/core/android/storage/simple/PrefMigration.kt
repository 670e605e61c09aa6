/*
 * Adapts DataStore's SharedPreferencesMigration to the DataMigration interface, so the migration
 * can be handed to a DataStore or subclassed. All three calls forward to one wrapped instance.
 * DataStore invokes them as shouldMigrate, then migrate, then cleanUp.
 */
package com.elrorel.core.android.storage.simple

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences

/**
 * Utility class wrapping [SharedPreferencesMigration].
 */
open class PrefMigration(
    context: Context,
    sharedPreferencesName: String,
    keysToMigrate: Set<String>? = null
) : DataMigration<Preferences> {

    /**
     * A null keysToMigrate selects the two-argument constructor, so the library's default key set
     * applies instead of an explicit set.
     */
    private val migration = if (keysToMigrate == null) {
        SharedPreferencesMigration(context, sharedPreferencesName)
    } else {
        SharedPreferencesMigration(context, sharedPreferencesName, keysToMigrate)
    }

    override suspend fun migrate(currentData: Preferences): Preferences = migration.migrate(currentData)

    override suspend fun shouldMigrate(currentData: Preferences): Boolean = migration.shouldMigrate(currentData)

    override suspend fun cleanUp() = migration.cleanUp()
}
