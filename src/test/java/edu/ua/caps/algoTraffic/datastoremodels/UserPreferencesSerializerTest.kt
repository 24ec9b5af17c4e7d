/*
 * Opens a file-backed DataStore with UserPreferencesSerializer more than once, as separate starts
 * of the app would. It checks the defaults read when there is no file, the values read back after
 * an update, and the defaults again once the file is malformed.
 */
package edu.ua.caps.algoTraffic.datastoremodels

import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class UserPreferencesSerializerTest {
    /**
     * Each store runs in its own Job-scoped coroutine scope, so cancelling that Job closes only
     * this store.
     */
    private fun <T> withStore(file: File, block: suspend (DataStore<UserPreferences>) -> T): T {
        val job = Job()
        return runBlocking {
            try {
                block(DataStoreFactory.create(UserPreferencesSerializer, scope = CoroutineScope(Dispatchers.IO + job)) { file })
            } finally {
                // The next store may open the file only once this one is closed.
                job.cancelAndJoin()
            }
        }
    }

    @Test
    fun firstStartShowsTheIntroWithEveryLayerAndLaterStartsReadWhatWasWritten() {
        // The file is deleted right after it is created, so the first store finds no file and
        // reads the defaults.
        val file = File.createTempFile("user_preferences", ".json").apply { delete(); deleteOnExit() }

        // The value is read before the update, so firstStart holds the defaults.
        val firstStart = withStore(file) { store ->
            store.data.first().also {
                store.updateData { it.copy(hasCompletedIntro = true, refreshInterval = RefreshInterval.TEN_MINUTE) }
            }
        }
        // Defaults: the intro is not completed, and every map layer is selected.
        assertFalse(firstStart.hasCompletedIntro)
        assertEquals(MapLayer.entries.toSet(), firstStart.selectedMapLayers.filterValues { it }.keys)

        val nextStart = withStore(file) { it.data.first() }
        assertEquals(firstStart.copy(hasCompletedIntro = true, refreshInterval = RefreshInterval.TEN_MINUTE), nextStart)

        file.writeText("{not json")
        // A malformed file reads back as the same defaults as a first start.
        assertEquals(firstStart, withStore(file) { it.data.first() })
    }
}
