package edu.ua.caps.algoTraffic.screens.algocontent.cameras

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.ua.caps.algoTraffic.AuthAction
import edu.ua.caps.algoTraffic.components.topappbar.SearchableTopAppBarUIState
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import javax.inject.Inject
import kotlin.reflect.KFunction1
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class CamerasViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider
): ViewModel() {

    sealed class CamerasUIState {
        object Loading : CamerasUIState()
        class Success(
            val result: List<ATCamera>,
            val highlightString: String?
        ) : CamerasUIState()

        class Failure(val errorType: ErrorType) : CamerasUIState()

        enum class ErrorType {
            NoInternet,
            Error
        }
    }

    private var hasBeenSetup: Boolean = false

    /**
     * A null map means there is no usable camera data, either because nothing has been fetched yet
     * or because the last fetch failed.
     */
    private var cachedData: Map<ATRegion, List<ATCamera>?>? = null
    private var algoProfile: AlgoProfile? = null
    private var algoAccessToken: String? = null

    val camerasUIState = mutableStateOf<CamerasUIState>(CamerasUIState.Loading)

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean>
        get() = _isRefreshing.asStateFlow()

    val currentSelectedRegion = mutableStateOf(ATRegion.ALDOT)
    val currentSearchString = mutableStateOf(TextFieldValue(""))
    var currentAppBarState = mutableStateOf(SearchableTopAppBarUIState.DEFAULT)

    /**
     * Performs the initial setup necessary to be able to properly display camera information.
     */
    fun initialSetup(authAction: KFunction1<AuthAction.RetrieveUserPermissions, Unit>) {
        // Setup runs once per ViewModel instance. Later reloads go through refreshData directly.
        if (hasBeenSetup) return

        hasBeenSetup = true

        viewModelScope.launch {
            refreshData(authAction)
        }
    }

    fun hasBeenSetup(): Boolean = hasBeenSetup

    fun updateAlgoProfileInformation(algoProfile: AlgoProfile?, algoAccessToken: String?) {
        this.algoProfile = algoProfile
        this.algoAccessToken = algoAccessToken

    }

    fun refreshData(authAction: KFunction1<AuthAction.RetrieveUserPermissions, Unit>) {
        // The cache is dropped and Loading is shown before the fetch, so stale cameras are never
        // displayed while a refresh is in progress.
        cachedData = null
        invalidateCurrentlyDisplayedData(
            incomingUiState = CamerasUIState.Loading,
            highlightString = null
        )
        // Cameras are fetched whether retrieving permissions succeeds or fails. The request uses
        // whatever token updateAlgoProfileInformation last stored, which may be null.
        authAction.invoke(
            AuthAction.RetrieveUserPermissions(
                onSuccess = {
                    getCameras()
                },
                onFailure = { getCameras() }
            )
        )
    }

    /**
     * Updates the currently selected region and invalidates the data on screen
     *
     * @param cameraRegion the region for which data will be displayed
     */
    fun updateSelectedCameraRegion(cameraRegion: ATRegion) {
        if (currentSelectedRegion.value != cameraRegion) {
            currentSelectedRegion.value = cameraRegion
            // Passing the current state means a Loading or Failure screen stays as it is. Only a
            // Success state is rebuilt from the cache for the new region.
            invalidateCurrentlyDisplayedData(
                incomingUiState = camerasUIState.value,
                highlightString = currentSearchString.value.text
            )
        }
    }

    /**
     * Updates the string to be used for the search/filtering by title and subtitle
     *
     * @param textFieldValue the latest value of the string to be used for searching/filtering.
     */
    fun updateSearchStringValue(textFieldValue: TextFieldValue) {
        currentSearchString.value = textFieldValue
        // Like a region change, this only refilters when the screen is showing Success.
        invalidateCurrentlyDisplayedData(
            incomingUiState = camerasUIState.value,
            highlightString = textFieldValue.text
        )
    }

    /**
     * Requests a list of the current cameras from the API, updates the cache to include
     * the current API result, and updates the UI to display the latest information
     * the selected the camera region and given search/filter string.
     */
    private fun getCameras() {
        // Runs the request on the io dispatcher. The cache and UI state are written on the main dispatcher.
        viewModelScope.launch(dispatcher.main) {
            val result = runCatching {
                withContext(dispatcher.io) {
                    repository.getCameras(
                        accessToken = algoAccessToken
                    )
                }
            }
            if (result.isSuccess) {
                // extract the camera list from the response and store it in the cache
                updateCachedData(result.getOrThrow().body)
                // notify the UI that the cache has been updated, allowing the display to update.
                try {
                    // If writing the UI state throws, the same update is repeated on
                    // dispatcher.main.
                    invalidateCurrentlyDisplayedData(
                        highlightString = currentSearchString.value.text
                    )
                } catch (e: Exception) {
                    withContext(dispatcher.main) {
                        invalidateCurrentlyDisplayedData(
                            highlightString = currentSearchString.value.text
                        )
                    }
                }
            } else {
                // A failed request empties the cache, so switching region or search text
                // afterwards keeps showing the Failure state.
                updateCachedData(null)
                try {
                    invalidateCurrentlyDisplayedData(
                        CamerasUIState.Failure(
                            CamerasUIState.ErrorType.Error
                        )
                    )
                } catch (e: Exception) {
                    withContext(dispatcher.main) {
                        invalidateCurrentlyDisplayedData(
                            CamerasUIState.Failure(
                                CamerasUIState.ErrorType.Error
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the per-region cache. ALDOT keeps the whole unfiltered list, and every other region
     * keeps only the cameras whose responsibleRegion matches it. A null list clears the cache, and
     * the screen then shows an empty Success list unless a Failure state is passed in.
     */
    private fun updateCachedData(listOfCameras: List<ATCamera>?) {
        cachedData = listOfCameras?.let { list ->
            ATRegion.values().associateWith { region ->
                if (region == ATRegion.ALDOT) {
                    list
                } else {
                    list.filter { it.responsibleRegion == region }
                }
            }
        }
    }

    private fun updateUIState(state: CamerasUIState) {
        camerasUIState.value = state
    }

    private fun invalidateCurrentlyDisplayedData(
        incomingUiState: CamerasUIState? = null,
        highlightString: String? = null
    ) {
        // if the incoming state is a failure or loading state, don't pull from the cache, and just
        // display the incoming UI state rather than trying to display cached data.
        if (incomingUiState != null &&
            (incomingUiState is CamerasUIState.Failure || incomingUiState is CamerasUIState.Loading)
        ) {
            updateUIState(incomingUiState)
            return
        }

        // Pull the list of cameras from the currently selected region and check that it is not
        // null. If it is not null, filter the list of cameras again by the current search string.
        // If there is currently no search/filter string, it will set the current
        // displayed data to the camera list for the given region.
        val currentCameras = extractCurrentSelectedRegionFromCachedData()
        val currentCamerasSearched = if (currentCameras != null) {
            if (currentSearchString.value.text.isNotEmpty()) {
                filterListWithString(
                    currentSearchString.value.text,
                    currentCameras
                )
            } else {
                currentCameras
            }
        } else currentCameras

        updateUIState(
            CamerasUIState.Success(
                result = currentCamerasSearched ?: emptyList(),
                // if the highlight string is empty, set it to NULL
                highlightString = if (highlightString.isNullOrEmpty()) null else highlightString
            )
        )
    }

    private fun extractCurrentSelectedRegionFromCachedData(): List<ATCamera>? {
        // Any error during the lookup is treated as no data, which shows as an empty list.
        return try {
            cachedData?.get(currentSelectedRegion.value)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Filters the list of ATCamera by the filterText and returns the filtered list
     *
     * @param filterText the text string by which the data will be filtered
     * @param listToBeFiltered the list of ATCamera that will be filtered by the filterText
     * @return the unfiltered input list if the filterText is an empty string,
     *      otherwise, the filtered list
     */
    private fun filterListWithString(
        filterText: String,
        listToBeFiltered: List<ATCamera>
    ): List<ATCamera> {
        return if (filterText.isEmpty()) {
            listToBeFiltered
        } else {
            // Matching is a case-insensitive substring test on the title or subtitle. For example,
            // "i-65" matches "I-65 at Exit 2". A null subtitle never matches.
            val lowercaseFilterText = filterText.lowercase()

            listToBeFiltered.filter {
                it.title().lowercase().contains(lowercaseFilterText) ||
                        ((it.subtitle()
                            ?.lowercase()
                            ?.contains(lowercaseFilterText)
                            ?: false))
            }
        }
    }
}
