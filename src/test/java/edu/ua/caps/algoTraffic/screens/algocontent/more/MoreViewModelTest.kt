package edu.ua.caps.algoTraffic.screens.algocontent.more

import android.app.Application
import android.os.Looper
import androidx.datastore.core.DataStoreFactory
import androidx.lifecycle.SavedStateHandle
import edu.ua.caps.algoTraffic.coroutineproviders.StandardDispatchers
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferencesSerializer
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoreViewModelTest {
    private val job = Job()
    private val store = DataStoreFactory.create(UserPreferencesSerializer, scope = CoroutineScope(Dispatchers.IO + job)) {
        File.createTempFile("user_preferences", ".json").apply { delete(); deleteOnExit() }
    }
    private val model = MoreViewModel(SavedStateHandle(), StandardDispatchers(), store)

    @After
    fun tearDown() = runBlocking { job.cancel() }

    @Test
    fun mapSettingsAreStoredInUserPreferencesAndShownBack() {
        model.onEvent(MoreEvent.OnSelectAutoRefresh(false))
        model.onEvent(MoreEvent.OnSelectRefreshInterval(RefreshInterval.FIFTEEN_MINUTE))
        model.onEvent(MoreEvent.OnSelectDefaultMap(MapRegion.MOBILE))

        // Each event changes its own setting and keeps the others.
        val expected = UserPreferences(autoRefresh = false, refreshInterval = RefreshInterval.FIFTEEN_MINUTE,
            defaultMapRegion = MapRegion.MOBILE)
        runBlocking { withTimeout(5_000) { store.data.first { it == expected } } }
        val deadline = System.currentTimeMillis() + 5_000
        while (model.userPreferences.value != expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(expected, model.userPreferences.value)
    }

    @Test
    fun clicksChooseTheSheetAndSelectsLeaveIt() {
        assertEquals(MoreModalContentState.Empty, model.modalContentState.value)
        model.onEvent(MoreEvent.OnClickRefreshInterval)
        assertEquals(MoreModalContentState.RefreshIntervalModalState, model.modalContentState.value)
        model.onEvent(MoreEvent.OnClickDefaultMap)
        model.onEvent(MoreEvent.OnSelectDefaultMap(MapRegion.HUNTSVILLE))
        assertEquals(MoreModalContentState.DefaultMapModalState, model.modalContentState.value)
    }
}
