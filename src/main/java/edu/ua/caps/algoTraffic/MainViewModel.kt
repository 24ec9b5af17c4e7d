/*
 * Turns the first stored UserPreferences value into a Compose state that says whether to show the
 * intro. The state starts as WaitingOnDatastore, and a collector reads the DataStore on the io
 * dispatcher, then sets the state to Success on the main dispatcher. Success carries a callback
 * that saves intro completion.
 */
package edu.ua.caps.algoTraffic

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.core.DataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

@HiltViewModel
class MainViewModel @Inject constructor(
    private val dispatcher: DispatcherProvider,
    private val dataStore: DataStore<UserPreferences>
) : ViewModel() {

    val mainContentState: MutableState<MainContentState> =
        mutableStateOf(MainContentState.WaitingOnDatastore)

    /**
     * Holds the collection coroutine so the collector can cancel itself once the state is set.
     */
    var job: Job? = null

    init {
        checkIfIntroHasBeenShown()
    }

    private fun checkIfIntroHasBeenShown() {
        job = viewModelScope.launch(dispatcher.io) {
            dataStore.data.collectLatest { userPreferences ->
                withContext(dispatcher.main) {
                    // This guard lets only the first emission set the state, so later preference
                    // writes never replace Success.
                    if (mainContentState.value is MainContentState.WaitingOnDatastore) {
                        mainContentState.value = MainContentState.Success(
                            showIntro = !userPreferences.hasCompletedIntro,
                            onIntroCompletion = ::introHasBeenCompleted
                        )

                        // Only the first preferences value is needed, so stop collecting.
                        job?.cancel()
                    }
                }
            }
        }
    }

    fun introHasBeenCompleted() {
        viewModelScope.launch(dispatcher.io) {
            // The copy keeps every other preference field; the visible mainContentState is not
            // updated here.
            dataStore.updateData {
                it.copy(hasCompletedIntro = true)
            }
        }
    }
}
