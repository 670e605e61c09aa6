package com.ralroza.musiccutter.feature.home.data

import app.audio.Sort
import app.audio.SortRepository
import com.elrorel.core.android.storage.simple.PrefStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ConfigDataStore(private val store: PrefStorage) : SortRepository {
    /**
     * SupervisorJob keeps one failed save from cancelling this scope for later saves.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Saving runs in the background; callers do not wait for it.
    override fun setSort(sort: Sort) {
        scope.launch {
            store.save("sort", sort, Sort.serializer())
        }
    }

    override suspend fun getSort(): Sort {
        // Falls back to Sort.createDefault() when nothing is stored. A read right after setSort may
        // still return the previous value.
        return store.loadSerialized("sort", Sort.serializer()) ?: Sort.createDefault()
    }
}
