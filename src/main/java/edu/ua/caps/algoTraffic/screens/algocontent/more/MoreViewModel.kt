/*
 * Backs the More screen by tracking which modal is open and mirroring stored UserPreferences into
 * Compose state. Click events only switch the modal state. Selection events write one changed
 * field to the DataStore on the IO dispatcher. The collection started in init then pushes the new
 * value into userPreferences on the main dispatcher, so the UI sees each write through that flow.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.core.DataStore
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.local.RefreshInterval

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

@HiltViewModel
class MoreViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    internal val dispatcher: DispatcherProvider,
    private val dataStore: DataStore<UserPreferences>,
) : ViewModel() {
    /**
     * Starts as Empty, and only the refresh-interval and default-map click events change it.
     */
    val modalContentState: MutableState<MoreModalContentState> =
        mutableStateOf(MoreModalContentState.Empty)
    /**
     * Stays null until the DataStore emits its first value, so readers must handle null.
     */
    var userPreferences: MutableState<UserPreferences?> = mutableStateOf(null)

    init {
        // Collection runs for the ViewModel's lifetime and stops when viewModelScope is cancelled.
        loadUserPreferencesFromDatastore()
    }

    fun onEvent(event: MoreEvent) {
        when (event) {
            is MoreEvent.OnClickRefreshInterval -> modalContentState.value =
                MoreModalContentState.RefreshIntervalModalState
            is MoreEvent.OnClickDefaultMap -> modalContentState.value =
                MoreModalContentState.DefaultMapModalState
            is MoreEvent.OnSelectAutoRefresh -> updateUserPreferencesDatastore(autoRefresh = event.toggle)
            is MoreEvent.OnSelectRefreshInterval -> updateUserPreferencesDatastore(refreshInterval = event.interval)
            is MoreEvent.OnSelectDefaultMap -> updateUserPreferencesDatastore(defaultMapRegion = event.defaultMapRegion)
        }
    }

    private fun loadUserPreferencesFromDatastore() {
        viewModelScope.launch(dispatcher.io) {
            dataStore.data.collectLatest {
                // collectLatest cancels the handling of an older value when a newer one arrives,
                // and Compose state is assigned on main rather than the IO dispatcher.
                withContext(dispatcher.main) {
                    userPreferences.value = it
                }
            }
        }
    }

    /**
     * The when keeps only the first non-null argument, in the order autoRefresh, refreshInterval,
     * defaultMapRegion. For example, passing both autoRefresh = false and a region stores only
     * autoRefresh, because false is still non-null. With all three null it writes an unchanged
     * copy.
     */
    private fun updateUserPreferencesDatastore(
        autoRefresh: Boolean? = null,
        refreshInterval: RefreshInterval? = null,
        defaultMapRegion: MapRegion? = null
    ) {
        viewModelScope.launch(dispatcher.io) {
            // updateData runs this transform atomically against the current stored value, so
            // overlapping selections each apply to the latest preferences.
            dataStore.updateData { preferences ->
                when {
                    autoRefresh != null -> preferences.copy(autoRefresh = autoRefresh)
                    refreshInterval != null -> preferences.copy(refreshInterval = refreshInterval)
                    defaultMapRegion != null -> preferences.copy(defaultMapRegion = defaultMapRegion)
                    else -> preferences.copy()
                }
            }
        }
    }
}
