package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.app.Application
import android.content.Context
import android.os.CountDownTimer
import androidx.compose.material.BackdropScaffoldState
import androidx.compose.material.BackdropValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.datastore.core.DataStore
import androidx.lifecycle.ViewModel
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.PickMapItemsResult
import edu.ua.caps.algoTraffic.Event
import edu.ua.caps.algoTraffic.LocalMapObject
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.models.aldot.ATAldotMessage
import edu.ua.caps.algoTraffic.models.alea.ATAleaAlert
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.OffsetsForMapObjectCenterViewRectangle
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchMapScreenState
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import io.github.dellisd.spatialk.geojson.FeatureCollection
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MapViewModel @Inject constructor(
    private val app: Application,
    private val repository: AlgoService,
    internal val dispatcher: DispatcherProvider,
    private val dataStore: DataStore<UserPreferences>
) : ViewModel() {

    // ────────────────────────────────────────────────────────────────
    //  profile variables
    // ────────────────────────────────────────────────────────────────
    private var algoProfile: AlgoProfile? = null
    private var algoAccessToken: String? = null

    /**
     * Only the profile is checked; the access token may still be null.
     */
    fun hasAlgoProfile() = algoProfile != null

    /**
     * Profile and token are always replaced together; passing nulls clears both.
     */
    fun updateAlgoProfileInformation(algoProfile: AlgoProfile?, algoAccessToken: String?) {
        this.algoProfile = algoProfile
        this.algoAccessToken = algoAccessToken
    }

    // ────────────────────────────────────────────────────────────────────────
    //  MAP RECREATION logic here
    // ────────────────────────────────────────────────────────────────────────

    var orientation: Int? = null
    var isDarkMode: Boolean? = null

    /**
     * Only the first call, while orientation is still null, runs the full initial setup. Later
     * calls act only when a different wrapper instance is passed: they store it and reload the map
     * scene. Passing the same wrapper again changes nothing, not even the stored orientation or
     * dark mode.
     */
    fun onViewRehydration(
        context: Context,
        newOrientation: Int,
        isDarkMode: Boolean,
        mapViewWrapper: MapViewWrapper
    ) {
        if (this.orientation == null) {
            this.orientation = newOrientation
            this.isDarkMode = isDarkMode
            initializeSetup(mapViewWrapper)
        } else if (this.mapViewWrapper.value != mapViewWrapper) {
            this.orientation = newOrientation
            this.isDarkMode = isDarkMode
            this.mapViewWrapper.value = mapViewWrapper
            loadInitialMapSceneDueToRecreation(context)
        }
    }

    fun changeMapCenter(geoCoordinate: GeoCoordinates, zoomLevel: Double) {
        // Does nothing when no map wrapper is attached.
        mapViewWrapper.value?.changeMapCenter(geoCoordinate,
            zoomLevel, animateStyle = MapViewWrapper.Companion.AnimateStyle.Bow())
    }

    fun changeSelectedMapType(newMapType: SelectableMapType, syncUserPreferences: Boolean = false) {
        // Without syncing, the type is always re-applied to the map, even if unchanged. With
        // syncing, an unchanged type is skipped, so the preferences datastore is written only on a
        // real change.
        if (this.selectedMapType.value != newMapType || !syncUserPreferences) {
            this.selectedMapType.value = newMapType
            mapViewWrapper.value?.changeSelectedMapType(
                app.applicationContext, newMapType)
            if (syncUserPreferences) updateUserPreferencesDatastore()
        }
    }

    /**
     * Deselect first so at most one item carries the selected style. Passing null just clears the
     * selection, and the bottom sheet is left on Loading either way.
     */
    fun selectMapObject(localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject?) {
        deselectMapObject()
        selectedPolyItem = localGeoJsonTypeToHEREMapObject
        localGeoJsonTypeToHEREMapObject?.applySelectedStyle()
    }

    /**
     * The bottom sheet is reset to Loading even when nothing was selected.
     */
    private fun deselectMapObject() {
        selectedPolyItem?.let {
            it.applyUnselectedStyle()
            selectedPolyItem = null
        }
        changeBottomSheetLayout(MapScreenBottomSheetLayouts.Loading)
    }

    /**
     * Returns true when the tap hit a known map object and was handled here. Returns false when
     * nothing was hit or no map wrapper is attached yet.
     */
    fun clickedMap(
        pickMapItemsResult: PickMapItemsResult,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ): Boolean {
        val mapObject = mapViewWrapper.value?.getClickedMapObject(pickMapItemsResult)
        return if (mapObject != null) {
            clickedMapObject(mapObject, onClickCameraEvent)
            true
        } else {
            false
        }
    }

    fun clickedMapObject(
        localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {
        // Finds the cached view data that belongs to the clicked map object
        fun locateCorrectMapScreenViewData(): MapScreenViewData? {
            // Matches by equality and returns the first hit across all layers. Layer order in a
            // ConcurrentHashMap is unspecified, so if an object sat in two layers, which one wins
            // is not fixed.
            cachedMapScreenData.values.forEach { listOfViewData ->
                listOfViewData.forEach {
                    if (it.localGeoJsonTypeToHEREMapObject == localGeoJsonTypeToHEREMapObject) return it
                }
            }
            return null
        }

        // No cached view data for the object shows the error sheet instead of the details.
        locateCorrectMapScreenViewData()?.let {
            clickedMapObjectImpl(it, onClickCameraEvent)
        } ?: changeBottomSheetLayout(MapScreenBottomSheetLayouts.Error(errorSheetText))
    }

    fun clickedMapObject(
        mapObject: LocalMapObject,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {
        // Finds the cached view data whose map object contains the clicked map object
        fun locateCorrectMapScreenViewData(): MapScreenViewData? {
            cachedMapScreenData.values.forEach { listOfViewData ->
                listOfViewData.forEach {
                    // Matches the entry whose map object contains the clicked one, so a click on
                    // any part of a composite object resolves to its whole entry.
                    if (it.localGeoJsonTypeToHEREMapObject?.contains(mapObject) == true) return it
                }
            }
            return null
        }

        locateCorrectMapScreenViewData()?.let {
            clickedMapObjectImpl(it, onClickCameraEvent)
        } ?: changeBottomSheetLayout(MapScreenBottomSheetLayouts.Error(errorSheetText))
    }

    // ──────────────────────────────────────────────────────────
    //  Search Map screen Variables
    // ──────────────────────────────────────────────────────────

    /* constant state *********************************************************************************/
    val defaultSearchableTextLabel = "Search traffic"
    private val layers = MapLayer.values()

    /* state for expanded search **********************************************************************/
    val searchableViewState = mutableStateOf<SearchMapScreenState>(SearchMapScreenState.NoResults)

    /* map legend *************************************************************************************/
    var legendViewState = mutableStateOf(MapLegendViewContent())

    /* Backdrop State *********************************************************************************/
    @OptIn(ExperimentalMaterialApi::class)
    val backdropScaffoldState = BackdropScaffoldState(BackdropValue.Concealed)

    /* Bottom sheet state *****************************************************************************/
    @OptIn(ExperimentalMaterialApi::class)
    val bottomSheetState = ModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden)
    val bottomSheetContentState = mutableStateOf<MapScreenBottomSheetLayouts>(MapScreenBottomSheetLayouts.Loading)

    /* Search bar state for main map screen and default **************************************************/
    val mainMapSearchBarTextState = SearchableTextState(mutableStateOf(defaultSearchableTextLabel))

    /* Search bar state for Search map screen *********************************************************/
    val searchMapSearchBarTextState = SearchableTextState(mutableStateOf(""))
    /**
     * The two search bars are synced before sorting, so the results always match the text shown.
     */
    val searchMapOnTextValueChanged: (String) -> Unit = {
        syncSearchBarTextStates(it)
        performSearchSort(it)
    }

    /* Alert Alea alert text state and text for main screen ****************************************/
    val aleaAlertTextState = mutableStateOf<AlertTextState>(AlertTextState.NoContent)

    /* Alert NWS alert text state and text for main screen ****************************************/
    val nwsAlertTextState = mutableStateOf<AlertTextState>(AlertTextState.NoContent)

    /* Map screen layer jobs and caching information **************************************************/
    private var autoRefreshTimer: CountDownTimer? = null
    private var aldotAlertJob: Job? = null
    private var nwsAlertJob: Job? = null
    private var sortJob: Job? = null
    /**
     * Keyed by layer, so each layer holds at most one job.
     */
    private val layerJobs = mutableMapOf<MapLayer, Job>()
    internal val cachedResponses = mutableMapOf<MapLayer, AlgoApiResponse<FeatureCollection>>()
    internal var cachedNwsAlerts: AlgoApiResponse<List<CWAlert>>? = null
    private var cachedAldotAlerts: AlgoApiResponse<List<ATAldotMessage>>? = null
    private var cachedAleaAlerts: AlgoApiResponse<List<ATAleaAlert>>? = null
    internal var cachedUserPreferences: UserPreferences? = null
    /**
     * Shown when a clicked map object has no matching cached view data.
     */
    private val errorSheetText = "An error occurred. Please refresh the data and try again."

    /* Map screen variables ***************************************************************************/
    private var selectedPolyItem: LocalGeoJsonTypeToHEREMapObject? = null
    val selectedMapLayers = mutableStateMapOf<MapLayer, Boolean>()
    var selectedMapType = mutableStateOf(SelectableMapType.Default)
    /**
     * Concurrent map, so iterating the values while entries are replaced does not throw. It may
     * see a mix of old and new entries.
     */
    internal val cachedMapScreenData = ConcurrentHashMap<MapLayer, List<MapScreenViewData>>()
    var mapViewWrapper = mutableStateOf<MapViewWrapper?>(null)
    /**
     * Starts as Event(false) until setup completes. Outside the class, only the read-only
     * mapSetupComplete is exposed.
     */
    internal val _mapSetupComplete = MutableStateFlow(Event(false))
    val mapSetupComplete: StateFlow<Event<Boolean>> get() = _mapSetupComplete.asStateFlow()
    var offsetsForMapObjectCenterViewRectangle = OffsetsForMapObjectCenterViewRectangle()
}
