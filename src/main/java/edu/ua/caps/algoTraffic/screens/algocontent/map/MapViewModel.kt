/*
 * Backs the traffic map screen by holding the HERE map wrapper, a per-layer cache of decoded
 * GeoJSON features with their map objects, and the Compose state for search, legend, bottom sheet
 * and alert tickers. Control starts at view rehydration, which installs the wrapper and loads the
 * scene; a successful scene load starts collecting user preferences from the DataStore, whose
 * presets select layers. Turning a layer on launches a per-layer fetch job on the IO dispatcher
 * that decodes each feature's properties and builds map objects. The job then switches to the main
 * dispatcher to replace that layer's cache, legend entries and map objects and to rerun the search
 * sort. Map taps are resolved back to cached view data so the camera can zoom, the object can be
 * highlighted and a bottom sheet layout can be chosen from the decoded property type.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.core.graphics.drawable.toBitmap
import androidx.datastore.core.DataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.here.sdk.core.Color
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapImage
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.PickMapItemsResult
import edu.ua.caps.algoTraffic.Event
import edu.ua.caps.algoTraffic.LocalMapObject
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.models.aldot.ATAldotMessage
import edu.ua.caps.algoTraffic.models.alea.ATAleaAlert
import edu.ua.caps.algoTraffic.models.alea.enums.ATAleaAlertType
import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.facility.enums.ATFacilityType
import edu.ua.caps.algoTraffic.models.ferry.ATFerryLanding
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.GeoCoordinate
import edu.ua.caps.algoTraffic.models.local.HereImageAndImageResourceBundle
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.LocalMapObjectCreationOptions
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.ATTravelerInformationSystem
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.models.weather.CWAlertCategory
import edu.ua.caps.algoTraffic.models.weather.CWArea
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewItem
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.OffsetsForMapObjectCenterViewRectangle
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchMapScreenState
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchableMapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.containsNwsItem
import edu.ua.caps.algoTraffic.utilities.dpToPx
import edu.ua.caps.algoTraffic.utilities.toGeoCoordinate
import io.github.dellisd.spatialk.geojson.FeatureCollection
import io.github.dellisd.spatialk.geojson.Geometry
import io.github.dellisd.spatialk.geojson.GeometryCollection
import io.github.dellisd.spatialk.geojson.LineString
import io.github.dellisd.spatialk.geojson.MultiLineString
import io.github.dellisd.spatialk.geojson.MultiPolygon
import io.github.dellisd.spatialk.geojson.Point
import io.github.dellisd.spatialk.geojson.Polygon
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Hilt supplies the application, which gives the context for drawables, marker sizes and the
 * bottom sheet density, along with the service used for every fetch, the dispatcher provider and
 * the preferences DataStore.
 */
@HiltViewModel
class MapViewModel @Inject constructor(
    private val app: Application,
    private val repository: AlgoService,
    internal val dispatcher: DispatcherProvider,
    private val dataStore: DataStore<UserPreferences>
) : ViewModel() {

    // ────────────────────────────────────────────────────────────────
    //  profile variables
    // ────────────────────────────────────────────────────────────────
    /**
     * When null, toggling a layer only changes its UI state.
     * */
    private var algoProfile: AlgoProfile? = null
    /**
     * Sent with the cameras layer request and with every nearby-camera lookup; it may be null, and
     * it is passed through unchanged.
     */
    private var algoAccessToken: String? = null

    /**
     * Only the profile is checked here; the token may still be null while this returns true.
     */
    fun hasAlgoProfile() = algoProfile != null

    /**
     * Both values are replaced together and nothing is fetched here; later layer toggles and auto
     * refresh ticks read algoProfile to decide whether to load data.
     */
    fun updateAlgoProfileInformation(algoProfile: AlgoProfile?, algoAccessToken: String?) {
        this.algoProfile = algoProfile
        this.algoAccessToken = algoAccessToken
    }

    // ────────────────────────────────────────────────────────────────────────
    //  MAP RECREATION logic here
    // ────────────────────────────────────────────────────────────────────────

    var orientation: Int? = null
    /**
     * Set together with orientation on each rehydration that acts.
     */
    var isDarkMode: Boolean? = null

    /**
     * A null orientation marks the first call, which runs the full initial setup. Later calls act
     * only when a different wrapper instance arrives, and then reload the scene and put the cached
     * objects back. A call with the same wrapper does nothing.
     */
    fun onViewRehydration(
        context: Context,
        newOrientation: Int,
        isDarkMode: Boolean,
        mapViewWrapper: MapViewWrapper
    ) {
        // orientation is only ever null before the first rehydration, so it serves as the
        // first-time flag.
        if (this.orientation == null) {
            this.orientation = newOrientation
            this.isDarkMode = isDarkMode
            initializeSetup(mapViewWrapper)
        } else if (this.mapViewWrapper.value != mapViewWrapper) {
            this.orientation = newOrientation
            this.isDarkMode = isDarkMode
            // The new wrapper must be stored before the reload, because
            // loadInitialMapSceneDueToRecreation reads it through mapViewWrapper.value.
            this.mapViewWrapper.value = mapViewWrapper
            loadInitialMapSceneDueToRecreation(context)
        }
    }

    /**
     * Does nothing while no wrapper is installed; the move is animated with the Bow style.
     */
    fun changeMapCenter(geoCoordinate: GeoCoordinates, zoomLevel: Double) {
        mapViewWrapper.value?.changeMapCenter(geoCoordinate,
            zoomLevel, animateBy = MapViewWrapper.Companion.AnimateStyle.Bow())
    }

    /**
     * With syncUserPreferences false the type is always pushed to the map, even when it is
     * unchanged, and nothing is persisted. With true it applies and persists only a real change.
     * For example, with Default selected, (Default, true) does nothing, while (Default, false)
     * reapplies Default to the map.
     */
    fun changeSelectedMapType(newMapType: SelectableMapType, syncUserPreferences: Boolean = false) {
        if (this.selectedMapType.value != newMapType || !syncUserPreferences) {
            this.selectedMapType.value = newMapType
            mapViewWrapper.value?.changeSelectedMapType(
                app.applicationContext, newMapType)
            if (syncUserPreferences) updateUserPreferencesDatastore()
        }
    }

    /**
     * Clearing the previous selection first keeps at most one object in the selected style;
     * passing null only clears the selection.
     */
    fun selectMapObject(localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject?) {
        deselectMapObject()
        selectedPolyItem = localGeoJsonTypeToHEREMapObject
        localGeoJsonTypeToHEREMapObject?.applySelectedStyle()
    }

    /**
     * The bottom sheet is reset to Loading even when nothing was selected, so any caller that
     * wants other content has to set it afterwards.
     */
    private fun deselectMapObject() {
        selectedPolyItem?.let {
            it.applyUnselectedStyle()
            selectedPolyItem = null
        }
        changeBottomSheetLayout(MapScreenBottomSheetLayouts.Loading)
    }

    /**
     * Returns true when the pick hit a known map object, which tells the caller that the tap was
     * handled; a miss leaves the selection and the sheet untouched.
     */
    fun clickedMap(
        pickMapItemsResult: PickMapItemsResult,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ): Boolean {
        // Null both when no wrapper is installed and when the pick result holds no object the
        // wrapper recognises.
        val mapObject = mapViewWrapper.value?.getClickedMapObject(pickMapItemsResult)
        return if (mapObject != null) {
            clickedMapObject(mapObject, onClickCameraEvent)
            true
        } else {
            false
        }
    }

    /**
     * Looks up by equality with the whole geo object, scanning every layer's cached list and
     * stopping at the first match; an object absent from the cache shows the error sheet.
     */
    fun clickedMapObject(
        localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {
        // Finds the cached view data that belongs to the clicked map object
        fun locateCorrectMapScreenViewData(): MapScreenViewData? {
            // This is a linear scan over all layers and items, so its cost grows with the total
            // number of cached features.
            cachedMapScreenData.values.forEach { listOfViewData ->
                listOfViewData.forEach {
                    if (it.localGeoJsonTypeToHEREMapObject == localGeoJsonTypeToHEREMapObject) return it
                }
            }
            return null
        }

        // clickedMapObjectImpl returns Unit, and let then yields a non-null value, so the elvis
        // branch runs only when the lookup found nothing.
        locateCorrectMapScreenViewData()?.let {
            clickedMapObjectImpl(it, onClickCameraEvent)
        } ?: changeBottomSheetLayout(MapScreenBottomSheetLayouts.Error(errorSheetText))
    }

    /**
     * Matches by containment instead of equality, so a picked piece of a composite object, such as
     * one member of a geometry collection, resolves to the view data that owns it.
     */
    fun clickedMapObject(
        mapObject: LocalMapObject,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {
        // Finds the cached view data whose map object contains the clicked map object
        fun locateCorrectMapScreenViewData(): MapScreenViewData? {
            cachedMapScreenData.values.forEach { listOfViewData ->
                listOfViewData.forEach {
                    // The comparison with true treats view data whose map object is null as no
                    // match.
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
    /**
     * This should contain all different layer options that can be on the map
     * */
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
    val bottomSheetState = ModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden, density = Density(app))
    /**
     * Use [changeBottomSheetLayout] to change the content.
     * */
    val bottomSheetContentState = mutableStateOf<MapScreenBottomSheetLayouts>(MapScreenBottomSheetLayouts.Loading)

    /* Search bar state for main map screen and default **************************************************/
    val mainMapSearchBarTextState = SearchableTextState(mutableStateOf(defaultSearchableTextLabel))

    /* Search bar state for Search map screen *********************************************************/
    val searchMapSearchBarTextState = SearchableTextState(mutableStateOf(""))
    /**
     * The order matters: performSearchSort filters on searchMapSearchBarTextState rather than on
     * its argument, so the text states have to be synced before the sort starts.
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
    /**
     * The ALEA and ALDOT ticker fetch runs in this job; a new refresh cancels it before launching
     * another.
     */
    private var aldotAlertJob: Job? = null
    /**
     * The NWS active-alert ticker fetch runs in this job, and it is replaced in the same way.
     */
    private var nwsAlertJob: Job? = null
    /**
     * Used in [performSearchSort]. Will and should cancel if a new request comes in before
     * the last one is done.
     */
    private var sortJob: Job? = null
    /**
     * Holds at most one fetch job per layer; dataLayerRefresh cancels and replaces the entry, and
     * dataLayerDeselect cancels it.
     */
    private val layerJobs = mutableMapOf<MapLayer, Job>()
    /**
     * Holds the last response for each layer; it is passed back into the repository on the next
     * fetch of that layer.
     */
    internal val cachedResponses = mutableMapOf<MapLayer, AlgoApiResponse<FeatureCollection?>>()
    /**
     * Passed back to getWeatherAlertsActive as the previous response on the next ticker fetch.
     */
    internal var cachedNwsAlerts: AlgoApiResponse<List<CWAlert>?>? = null
    /**
     * Replaced on every updateAlertData call, with null after a failed ALDOT request, and sent
     * back as the previous response on the next request.
     */
    private var cachedAldotAlerts: AlgoApiResponse<List<ATAldotMessage>?>? = null
    /**
     * Replaced together with the ALDOT cache; after a failed ALEA request it becomes null.
     */
    private var cachedAleaAlerts: AlgoApiResponse<List<ATAleaAlert>?>? = null
    /**
     * Read by setMapPresets, performInitialDataLoad and the recreation path; while it is null the
     * presets are skipped and the recreation path leaves the camera where it is.
     */
    internal var cachedUserPreferences: UserPreferences? = null
    /**
     * Shown by every error sheet layout in this class.
     */
    private val errorSheetText = "An error occurred. Please refresh the data and try again."

    /* Map screen variables ***************************************************************************/
    private var selectedPolyItem: LocalGeoJsonTypeToHEREMapObject? = null
    /**
     * Contains all layers that are active at a time
     * */
    val selectedMapLayers = mutableStateMapOf<MapLayer, Boolean>()
    /**
     * Changed through changeSelectedMapType so that the map scheme and the stored preferences stay
     * in step.
     */
    var selectedMapType = mutableStateOf(SelectableMapType.Default)
    /**
     * Contains all map related data keyed by layer. Accessed frequently through the search
     * related requests.
     * */
    internal val cachedMapScreenData = ConcurrentHashMap<MapLayer, MutableList<MapScreenViewData>>()
    /**
     * Any function that needs to interact with the map. Each main entry function added should check
     * to ensure this variable is even non-null.
     * */
    var mapViewWrapper = mutableStateOf<MapViewWrapper?>(null)
    /**
     * The flag is wrapped in an Event; performInitialDataLoad reads it with peekContent, so that
     * check does not consume the event.
     */
    internal val _mapSetupComplete = MutableStateFlow(Event(false))
    /**
     * Exposed read-only so that only this class and its collaborators can mark the setup complete.
     */
    val mapSetupComplete: StateFlow<Event<Boolean>> get() = _mapSetupComplete.asStateFlow()
    /**
     * Because the top bar takes up a specific amount of pixels, when zooming to an object, we
     * have to create a new center.
     * */
    var offsetsForMapObjectCenterViewRectangle = OffsetsForMapObjectCenterViewRectangle()

    /**
     * Zooms to the object, highlights it, then builds a bottom sheet layout from the decoded
     * properties. View data without a map object, or with properties of an unhandled type or none
     * at all, ends in the error sheet.
     */
    private fun clickedMapObjectImpl(
        mapScreenViewData: MapScreenViewData,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {

        // apply makes mapLayer, decodedFeature and localGeoJsonTypeToHEREMapObject resolve against
        // this view data.
        mapScreenViewData.apply {

            // When the view data has no map object, the elvis branch after this block shows the
            // error sheet.
            localGeoJsonTypeToHEREMapObject?.also { geoJson ->

                zoomToMapObject(geoJson)
                // selectMapObject resets the sheet to Loading through deselectMapObject, which is
                // why the final layout is set only after this call.
                selectMapObject(geoJson)

                // important that the layout of a bottomSheet does not rely on so many null values
                // that nothing will show up
                val generatedBottomSheetLayout = when (val currentProperty = decodedFeature.decodedProperties) {
                    is ATTrafficEvent ->
                        MapScreenBottomSheetLayouts.TrafficEvent(
                            mapLayer = mapLayer,
                            trafficEvent = currentProperty,
                            cameraNetworkCall = ::getTrafficEventNearbyCameras,
                            onNearbyCamerasClick = ClickedMapObjectCameraHandler2(onClickCameraEvent)
                        )

                    is ATMessageSign ->
                        MapScreenBottomSheetLayouts.MessageBoard(
                            mapLayer = mapLayer,
                            messageBoard = currentProperty
                        )

                    is ATFacility ->
                        MapScreenBottomSheetLayouts.StateFacility(
                            mapLayer = mapLayer,
                            facility = currentProperty
                        )

                    is ATFerryLanding ->
                        MapScreenBottomSheetLayouts.Ferries(
                            mapLayer = mapLayer,
                            ferryLanding = currentProperty
                        )

                    is ATTravelerInformationSystem ->
                        MapScreenBottomSheetLayouts.TravelerInformationSystems(
                            mapLayer = mapLayer,
                            travelerInformationSystem = currentProperty
                        )

                    is ATVideoboard ->
                        MapScreenBottomSheetLayouts.Cameras(
                            mapLayer = mapLayer,
                            videoboard = currentProperty,
                            onNearbyCamerasClick = ClickedMapObjectCameraHandler3(onClickCameraEvent)
                        )

                    is CWCollatedAlert -> {
                        // Weather layouts carry no mapLayer; they get function references to fetch
                        // the full alert and its nearby cameras when the sheet needs them.
                        MapScreenBottomSheetLayouts.WeatherAlerts(
                            weatherAlerts = currentProperty,
                            weatherAlertCall = ::getWeatherAlert,
                            cameraNetworkCall = when (currentProperty.type) {
                                // The nearby camera lookup depends on the feature type: marine and
                                // land features are zones, any other type is an alert.
                                CWFeaturePropertiesType.marine -> ::getWeatherZoneAlertNearbyCameras
                                // Both marine and land features are looked up as zones by id, and
                                // every other type, including a null type, falls through to the
                                // alert lookup.
                                CWFeaturePropertiesType.land -> ::getWeatherZoneAlertNearbyCameras
                                else -> ::getWeatherAlertNearbyCameras
                            },
                            onNearbyCamerasClick = ClickedMapObjectCameraHandler8(onClickCameraEvent)
                        )
                    }
                    else -> {
                        // This case also covers features whose properties failed to decode,
                        // because their decodedProperties is null.
                        MapScreenBottomSheetLayouts.Error(error = errorSheetText)
                    }
                }

                // This only swaps the sheet content; showing or hiding the sheet is left to
                // whatever drives bottomSheetState.
                changeBottomSheetLayout(generatedBottomSheetLayout)
            } ?: changeBottomSheetLayout(MapScreenBottomSheetLayouts.Error(error = errorSheetText))
        }
    }

    /**
     * Replaces the content shown in the bottom sheet.
     * */
    fun changeBottomSheetLayout(newLayout: MapScreenBottomSheetLayouts) {
        // A single assignment to the Compose state, so the UI recomposes with the new layout on
        // the next frame.
        bottomSheetContentState.value = newLayout
    }

    /**
     * Within [selectedMapLayers], will either turn its value off or on depending on [mapLayer] value.
     *
     * If [MapLayer.ALL] value is present, all values within [selectedMapLayers] will be toggled
     * depending on the new value of the [MapLayer.ALL] layer.
     * */
    fun toggleMapLayer(mapLayer: MapLayer) {
        // Only layers that already have an entry in selectedMapLayers react, and an unknown layer
        // is ignored without persisting. Without a profile the flags flip but no data is fetched,
        // while layers being turned off are still cleared from the map.
        selectedMapLayers[mapLayer]?.also { selectedLayerPreviousValue ->

            if(mapLayer == MapLayer.ALL) {

                // ALL itself is one of the entries, so it flips along with every layer. For
                // example, if ALL was true, every entry is set to false, and each affected layer
                // is deselected.
                selectedMapLayers.entries.forEach {
                    changeSelectedMapLayer(
                        mapLayer = it.key,
                        newValue = !selectedLayerPreviousValue,
                        uiOnlyChange = algoProfile == null
                    )
                }

            } else {

                // turn off/on item selected
                changeSelectedMapLayer(
                    mapLayer = mapLayer,
                    newValue = !selectedLayerPreviousValue,
                    uiOnlyChange = algoProfile == null
                )

                // turn off/on Entire Map option
                changeSelectedMapLayer(
                    mapLayer = MapLayer.ALL,
                    newValue = !selectedMapLayers.minus(MapLayer.ALL).containsValue(false),
                    uiOnlyChange = algoProfile == null
                )
            }

            // Persisting runs after any toggle of a known layer, including the cascaded ALL
            // change.
            updateUserPreferencesDatastore()
        }
    }

    /**
     * Animates the map so the object fits in the area left free by the search bar and the
     * bottom sheet padding.
     * */
    private fun zoomToMapObject(geoCoordinates: LocalGeoJsonTypeToHEREMapObject) {

        // Nothing happens while the wrapper or its map view is null. The view rectangle is placed
        // below the search bar and inset by the bottom sheet padding on both sides, so the object
        // is framed in the visible part of the map.
        mapViewWrapper.value?.mapView?.also { mapView ->

            var heightInPixels = mapView.height

            val widthInPixels = mapView.width

            val heightOfTopBarInPixels = offsetsForMapObjectCenterViewRectangle.heightOfSearchBarInPixels
            val heightOfBottomSheetPaddingInPixels = offsetsForMapObjectCenterViewRectangle.heightOfBottomSheetPaddingInPixels
            // ensure the object selected will not be under the TopBar of the screen
            try {
                // This is integer division, so an odd height loses half a pixel; for example, 2001
                // becomes 1000.
                var halfOfTotalHeight = heightInPixels / 2
                val topOfBottomSheet = heightOfTopBarInPixels + heightOfBottomSheetPaddingInPixels
                // Example: height 2000, search bar 200 and padding 100 give a half of 1000 and a
                // combined offset of 300, so the half becomes 700. A half of 250 falls between 200
                // and 300 and becomes 50. A half of 200 or less, or exactly 300, is left as it is.
                if (halfOfTotalHeight > topOfBottomSheet) {
                    halfOfTotalHeight -= topOfBottomSheet
                } else if (halfOfTotalHeight < topOfBottomSheet && halfOfTotalHeight > heightOfTopBarInPixels) {
                    halfOfTotalHeight -= heightOfTopBarInPixels
                }

                // only use the reduced height while it stays usable
                if (halfOfTotalHeight > 0) {
                    // A reduced height that is not positive is discarded, and the full view height
                    // is kept instead.
                    heightInPixels = halfOfTotalHeight
                }
            } catch (e: Exception) {
            }

            // Objects with no coordinates leave the camera unchanged.
            val listOfPoints = geoCoordinates.getListOfGeoCoordinates()
            // Example: a width of 1080 with padding 100 gives a rectangle 880 wide, starting at x
            // 100 and y 200 (the search bar height). A padding of 540 or more would make the width
            // non-positive, so the full width is used instead.
            var rectangleArea = widthInPixels - (heightOfBottomSheetPaddingInPixels * 2)
            if(rectangleArea <= 0) {
                rectangleArea = widthInPixels
            }

            if(listOfPoints.isNotEmpty()) {
                // The null check is repeated here because the wrapper is read again from state
                // rather than reused from the outer call.
                mapViewWrapper.value?.zoomToListOfGeoCoordinates(
                    viewRectangleStartingOffset = Offset(heightOfBottomSheetPaddingInPixels.toFloat(), heightOfTopBarInPixels.toFloat()),
                    viewRectangleSize = Size(rectangleArea.toFloat(), heightInPixels.toFloat()),
                    listOfGeoCoordinates = listOfPoints,
                    animateBy = MapViewWrapper.Companion.AnimateStyle.Linear()
                )
            }
        }
    }

    /**
     * The spinner is set at once, on the calling thread, and any sort still running is cancelled
     * so that only the newest query publishes results. The filtering reads the search bar state,
     * while searchQuery is only passed on to applySearchResults.
     */
    internal fun performSearchSort(searchQuery: String?) {

        // loading spinner
        searchableViewState.value = SearchMapScreenState.LoadingResults

        // cancel if any previous was going
        sortJob?.cancel()

        // The work runs on Dispatchers.IO directly, not on the injected dispatcher, and it reads
        // cachedMapScreenData, which is a ConcurrentHashMap because fetch coroutines write to it.
        sortJob = viewModelScope.launch(Dispatchers.IO) {

            // The text state is read inside the coroutine, so a value typed after launch but
            // before this read is the one filtered.
            val currentSearchQuery = searchMapSearchBarTextState.textState.value

            // The main screen's placeholder label counts as no query, so every cached layer is
            // returned unfiltered as a snapshot copy.
            val sortedValues: Map<MapLayer, List<MapScreenViewData>> = if (currentSearchQuery == defaultSearchableTextLabel) {
                // no search query, return everything
                cachedMapScreenData.toMap()
            } else {
                // Any non-empty text filters each layer by its searchable data. View data without
                // searchable data never matches, and layers left with no matches are dropped.
                if (currentSearchQuery == "") {
                    // empty search query, return everything
                    cachedMapScreenData.toMap()
                } else {

                    // Map<MapLayer, List<MapScreenViewData>>
                    cachedMapScreenData.mapValues { entry ->

                        // List<MapScreenViewData>
                        entry.value.filter { mapScreenViewData ->

                            // MapScreenViewData
                            mapScreenViewData.searchableViewData?.let {
                                // SearchableViewData
                                it.contains(searchMapSearchBarTextState.textState.value ?: "")
                            } ?: false
                        }
                    }.filterNot { it.value.isEmpty() }
                }
            }

            // This stays empty if flattening throws, while the unflattened map is still handed to
            // applySearchResults.
            var sortedList = emptyList<MapScreenViewData>()

            try {
                // The flattening writes the first and last section flags onto the shared cached
                // view data objects.
                sortedList = turnSortedMapIntoList(this@MapViewModel, sortedValues)
            } catch (e: Exception) {
            }

            // Publishing happens on Main because the results feed Compose state; cancelling the
            // job before this point keeps stale results from appearing.
            withContext(Dispatchers.Main) {
                applySearchResults(sortedValues, sortedList, searchQuery)
            }
        }
    }

    /**
     * will load data when a value is newly set to true through [selectedMapLayers] or remove
     * the data if it was uncheck.
     *
     * @param uiOnlyChange Will only update the state of the [MapLayer]
     * */
    private fun changeSelectedMapLayer(
        mapLayer: MapLayer,
        newValue: Boolean,
        uiOnlyChange: Boolean
    ) {

        // An unchanged value returns early, so setting a flag twice never triggers a second fetch.
        // An absent key compared with false is unequal, so a missing layer turned off still gets
        // an entry and a cleanup.
        if(this.selectedMapLayers[mapLayer] == newValue) {
            return
        }

        // The flag is written before any data work, so the UI reflects the choice even when no
        // fetch follows.
        this.selectedMapLayers[mapLayer] = newValue

        // With uiOnlyChange set, turning a layer on only marks it; its data arrives later, when
        // refreshData walks the entries that are true.
        if(newValue) {
            if(!uiOnlyChange) {
                this.dataLayerRefresh(mapLayer)
            }
        } else {
            // Turning a layer off always clears it, whatever uiOnlyChange says.
            this.dataLayerDeselect(mapLayer)
        }
    }

    /**
     * Will replace a layer asynchronously
     * */
    private fun dataLayerRefresh(mapLayer: MapLayer) {

        // cancel ongoing operation if necessary
        try {
            // Cancelling first keeps two fetches of the same layer from both reaching their
            // main-thread step and writing the cache.
            layerJobs[mapLayer]?.cancel()
        } catch (e: Exception) {
        }

        // The old objects, legend items and search entries are cleared before the fetch, so the
        // layer shows nothing until the new data lands.
        removeAndSyncSearchDataAndDecodedData(mapLayer)

        // The new job replaces the map entry, so the next refresh or deselect cancels this one.
        layerJobs[mapLayer] =
            viewModelScope.launch(dispatcher.io) {
                // The fetch is delegated to a DataLayerRefresh built for this layer and model and
                // invoked at once inside the job.
                DataLayerRefresh(
                    layer = mapLayer,
                    model = this@MapViewModel
                )()
            }
    }

    /**
     * Traffic speeds are a map-native overlay with no cached objects, so they are hidden through
     * the wrapper and their legend flag is cleared. Every other layer has its job cancelled and
     * its cached objects removed.
     */
    private fun dataLayerDeselect(mapLayer: MapLayer) {

        when(mapLayer) {

            MapLayer.TrafficSpeeds -> {
                try {
                    // The try block swallows any failure from hiding traffic or updating the
                    // legend, and a failure in the first call also skips the legend removal.
                    mapViewWrapper.value?.hideTraffic()
                    removeLegendItems(MapLayer.TrafficSpeeds)
                } catch (e: Exception) {
                }
            }
            else -> {
                layerJobs[mapLayer]?.cancel()

                // This also reruns the search sort, so results from the layer disappear from the
                // search screen.
                removeAndSyncSearchDataAndDecodedData(mapLayer)
            }
        }
    }

    /**
     * A ticker that has content keeps the Content variant during a refresh, with its text blanked
     * to a single space; a ticker without content stays NoContent.
     */
    private fun refreshingAlertTextState(alertTextState: AlertTextState): AlertTextState {
        return if(alertTextState is AlertTextState.Content) {
            AlertTextState.Content(" ")
        } else {
            AlertTextState.NoContent
        }
    }


    /**
     * The helper lives here but takes the model explicitly, because it needs the ordered layers
     * list.
     */
    companion object {

        /**
         * Sections follow the declared MapLayer order, not the iteration order of the map, and
         * each section's first and last items are flagged for the list UI. NWS sections go to the
         * end. Example: Crash [a, b], Ferry [], NWS [n] gives [a, b, n], with a first, b last, and
         * n both first and last.
         */
        private fun turnSortedMapIntoList(
            mapViewModel: MapViewModel,
            sortedMap: Map<MapLayer, List<MapScreenViewData>>
        ): List<MapScreenViewData> {

            // map list of values into a collective list
            // do not include any lists that are empty
            // all nwslist items will show up at the bottom of the list
            val collectionListToShow = mutableListOf<MapScreenViewData>()
            // NWS items are collected apart so they can be appended after every other layer.
            val nwsList = mutableListOf<MapScreenViewData>()

            mapViewModel.layers.forEach { mapLayer ->
                // if its empty, must not be included
                sortedMap[mapLayer]?.also { triple ->
                    if (triple.isNotEmpty()) {
                        // remove previous saved booleans
                        triple.forEach { mapScreenViewData ->
                            mapScreenViewData.searchableViewData?.isFirstItemInSection = false
                            mapScreenViewData.searchableViewData?.isLastItemInSection = false
                        }

                        // The flags are reset first, because the same objects stay cached and may
                        // have been first or last in an earlier, differently filtered result.
                        triple.first().searchableViewData?.isFirstItemInSection = true
                        // A section with one item has it flagged as both first and last.
                        triple.last().searchableViewData?.isLastItemInSection = true

                        // Only NWS is diverted here; every other layer is added in declaration
                        // order.
                        if(mapLayer == MapLayer.NWS) {
                            nwsList.addAll(triple)
                        } else {
                            collectionListToShow.addAll(triple)
                        }
                    }
                }
            }

            // Appending after the loop places NWS results last whatever MapLayer's order is.
            if(nwsList.isNotEmpty()) {
                collectionListToShow.addAll(nwsList)
            }

            return collectionListToShow
        }
    }


    /**
     * Resets the NWS ticker to NoContent on the calling thread.
     */
    internal fun removeNWSAlertTextFromScreen() {
        nwsAlertTextState.value = AlertTextState.NoContent
    }

    /**
     * Traveler information systems get markers built from remote icon images through a callback,
     * while every other layer has its objects built here and installed on Main. Callers run this
     * from IO coroutines, so the heavy construction happens off the main thread.
     */
    internal suspend fun setAndSyncSearchDataAndDecodedDataAndMapObjects(
        mapLayer: MapLayer, decodedFeatureCollection: DecodableFeatureCollection
    ) {

        // This layer's objects are created through URL image loading, so the view data is stored
        // by the callback instead of by this method.
        if (mapLayer == MapLayer.StateTravelerInformationSystems) {
            // The layer is cleared before any marker is requested, so markers from an earlier
            // fetch are not left on the map.
            removeAndSyncSearchDataAndDecodedData(mapLayer)
            decodedFeatureCollection.decodedFeatures.forEach { decodableFeature ->
                var geoCoordinates: GeoCoordinates? = null
                // Only the icon under the "png" key is used; another property type, a missing map
                // or a missing key gives null.
                val urlIcon: String? = try {
                    when (val decodedProperties = decodableFeature.decodedProperties) {
                        is ATTravelerInformationSystem -> {
                            decodedProperties.markerIcons?.get("png")
                        }
                        else -> null
                    }
                } catch (e: Exception) {
                    null
                }

                try {
                    // The cast throws for a non-Point or null geometry, the exception is caught,
                    // and the coordinates stay null, so the feature is skipped.
                    val geomPoint = decodableFeature.feature?.geometry as Point
                    geoCoordinates = geomPoint.coordinates.toGeoCoordinate()
                } catch (e: Exception) {
                    // Could be expected
                }

                // A feature needs both a point and an icon URL; any other feature gets no marker
                // and so no search entry.
                if (geoCoordinates != null && urlIcon != null) {
                    // Cache the marker once its image is loaded and show it on the map
                    LocalGeoJsonTypeToHEREMapObject.createMarkerUsingUrlImage(
                        app.applicationContext,
                        geoCoordinates,
                        urlIcon,
                        SetAndSyncSearchDataLambda(mapLayer, decodableFeature, this)
                    )
                }
            }

            withContext(dispatcher.main) {
                try {
                    // An empty list is enough, because the legend for this layer is built from
                    // facility types rather than from the items.
                    addLegendItem(mapLayer, emptyList())
                } catch (e: Exception) {
                    // May fail expected
                }
            }
        } else {
            // The objects are built up locally and published in one step on Main, so the cache
            // never holds a half-built layer.
            val cachedObjects = mutableListOf<MapScreenViewData>()
            // Marker bitmaps are decoded and scaled once per layer here instead of once per
            // feature.
            val listOfAllPossibleImagesForMapLayer = generateListOfPossibleImages(mapLayer)

            // A feature whose geometry yields no map object is dropped, so it is neither drawn nor
            // searchable.
            decodedFeatureCollection.decodedFeatures.forEach { decodableFeature ->
                val mapObject = creatingMapObject(
                    mapLayer,
                    listOfAllPossibleImagesForMapLayer,
                    decodableFeature,
                    decodableFeature.geometry
                )

                mapObject?.let {
                    // Built from the layer and the decoded feature, and it may be null; such items
                    // remain cached but never match a search.
                    val searchableMapScreenViewData =
                        SearchableMapScreenViewData.create(mapLayer, decodableFeature)

                    val mapScreenInfo = MapScreenViewData(
                        mapLayer, decodableFeature, mapObject, searchableMapScreenViewData
                    )

                    cachedObjects.add(mapScreenInfo)
                }
            }

            withContext(Dispatchers.Main) {
                // The old objects come off the map in the same main-thread step that installs the
                // new list, so the layer is never drawn twice.
                removeAndSyncSearchDataAndDecodedData(mapLayer)
                // The list is stored even when the map view is invalid, so the recreation path can
                // re-add it to a new view.
                cachedMapScreenData[mapLayer] = cachedObjects
                addLegendItem(mapLayer, cachedObjects)

                // Objects are only attached to a map view that the wrapper reports as valid.
                if (mapViewWrapper.value?.isMapViewValid() == true) {
                    cachedObjects.forEach { cachedMapData ->
                        cachedMapData.localGeoJsonTypeToHEREMapObject?.addToMap(
                            mapViewWrapper.value?.mapView
                        )
                    }
                }

                val currentSearchKey = searchMapSearchBarTextState.textState.value
                // This sort cancels the one started by the removal just above, so only results
                // that include the new data are published.
                performSearchSort(currentSearchKey)
            }
        }
    }

    /**
     * Returns null for a missing geometry, for the ALL and TrafficSpeeds layers, which have no
     * drawable features, and when no creation options can be built.
     */
    private fun creatingMapObject(
        mapLayer: MapLayer,
        listOfAllPossibleImagesForMapLayer: List<HereImageAndImageResourceBundle>,
        decodedFeature: DecodableFeature,
        geometry: Geometry?,
    ): LocalGeoJsonTypeToHEREMapObject? {
        geometry ?: return null

        return when {
            // The inner return exits the whole function with null instead of only yielding a
            // branch value.
            MapLayer.ALL == mapLayer || mapLayer == MapLayer.TrafficSpeeds -> {
                return null
            }

            else -> {
                // Mapping Geometry to MapObject
                createMapObjectCreationOptions(
                    mapLayer,
                    listOfAllPossibleImagesForMapLayer,
                    decodedFeature,
                    geometry
                )?.let { creationOptions ->
                    return LocalGeoJsonTypeToHEREMapObject.create(creationOptions)
                }
            }
        }
    }

    /**
     * Points become markers on any layer. Lines and polygons are built only when the decoded
     * properties are a CWCollatedAlert with a category, so line or polygon features from other
     * layers get null. A geometry collection recurses over its members, and any other geometry
     * type gets null.
     */
    private fun createMapObjectCreationOptions(
        mapLayer: MapLayer,
        listOfAllPossibleImagesForMapLayer: List<HereImageAndImageResourceBundle>,
        decodedFeature: DecodableFeature,
        geometry: Geometry?,
    ): LocalMapObjectCreationOptions? {
        geometry ?: return null

        when (geometry) {
            is Point -> {
                // The matched image may be null when the layer has no marker for these properties.
                return LocalMapObjectCreationOptions.CreateMarker(
                    geometry, matchCorrectImageForMapLayerObject(
                        listOfAllPossibleImagesForMapLayer, mapLayer, decodedFeature
                    )
                )
            }

            is LineString, is MultiLineString -> {
                // Draw order falls back to 1 when the properties are not a weather alert or the
                // conversion throws.
                var zIndex = 1
                (decodedFeature.decodedProperties as? CWCollatedAlert)?.let { it ->
                    try {
                        // The Long zIndex is narrowed with toInt, which keeps only its low 32
                        // bits.
                        zIndex = it.zIndex.toInt()
                    } catch (e: Exception) {
                        // Expected exception
                    }
                }

                // A feature without alert colors makes this null, and the elvis returns null for
                // the whole call.
                return getNwsColors(decodedFeature)?.let { alertColors ->
                    alertColors.getStrokeColorArgb().let { strokeColor ->
                        when (geometry) {
                            is LineString -> {
                                // The stroke color is passed for both color parameters of a single
                                // line.
                                LocalMapObjectCreationOptions.CreatePolyline(
                                    geometry,
                                    1000000,
                                    10.0,
                                    Color.valueOf(strokeColor),
                                    zIndex,
                                    3.0,
                                    Color.valueOf(strokeColor)
                                )
                            }

                            else -> {
                                // A multi-line takes the same arguments as a single line.
                                LocalMapObjectCreationOptions.CreateMultiPolyline(
                                    geometry,
                                    1000000,
                                    10.0,
                                    Color.valueOf(strokeColor),
                                    zIndex,
                                    3.0,
                                    Color.valueOf(strokeColor)
                                )
                            }
                        }
                    }
                } ?: return null
            }

            is Polygon, is MultiPolygon -> {
                // The same zIndex fallback as for lines applies here.
                var zIndex = 1
                (decodedFeature.decodedProperties as? CWCollatedAlert)?.let { it ->
                    try {
                        zIndex = it.zIndex.toInt()
                    } catch (e: Exception) {
                        // Expected exception
                    }
                }

                // Polygons use the category's stroke color plus separate fill colors for the
                // unselected and selected states.
                getNwsColors(decodedFeature)?.let { it ->
                    val stokeColor = it.getStrokeColorArgb()
                    val fillColor = it.getUnselectedFillColorArgb()
                    val selectedFillColor = it.getSelectedFillColorArgb()

                    return when (geometry) {
                        is Polygon -> {
                            // The argument order, stroke then selected fill then unselected fill,
                            // must match the CreatePolygon constructor, because every color shares
                            // one type and a swap would still compile.
                            LocalMapObjectCreationOptions.CreatePolygon(
                                geometry,
                                1000000,
                                10.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(selectedFillColor),
                                zIndex,
                                3.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(fillColor)
                            )
                        }

                        else -> {
                            // A multi-polygon takes the same arguments as a single polygon.
                            LocalMapObjectCreationOptions.CreateMultiPolygon(
                                geometry,
                                1000000,
                                10.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(selectedFillColor),
                                zIndex,
                                3.0,
                                Color.valueOf(stokeColor),
                                Color.valueOf(fillColor)
                            )
                        }
                    }
                } ?: return null
            }

            is GeometryCollection -> {
                // Members that yield null are left out, so the collection can end up with fewer
                // entries than the geometry, or with none.
                val list = mutableListOf<LocalMapObjectCreationOptions>()
                // The lambda parameter shadows the outer geometry, and each member is passed to
                // the recursive call as it is.
                geometry.geometries.forEach { geometry ->
                    createMapObjectCreationOptions(
                        mapLayer,
                        listOfAllPossibleImagesForMapLayer,
                        decodedFeature,
                        geometry
                    )?.let {
                        list.add(it)
                    }
                }
                // The collection options are returned even when the list is empty.
                return LocalMapObjectCreationOptions.CreateGeometryCollection(list)
            }
        }
        // Other geometry types get no map object
        return null
    }

    /**
     * Appends legend entries for a layer to the current legend state. NWS adds one entry per
     * distinct color pair of the alerts, traffic speeds turn on the traffic flag, traveler
     * information systems add one entry per facility type, and other layers add a single entry
     * when they have a marker icon.
     */
    internal fun addLegendItem(
        mapLayer: MapLayer, potentialItems: List<MapScreenViewData>? = null
    ) {
        // Each branch builds from the current legend value through copy, so entries of other
        // layers are kept.
        legendViewState.value = when (mapLayer) {
            MapLayer.NWS -> {
                val newArr = mutableListOf<MapLegendViewItem.NWSViewItem>()
                potentialItems?.forEach {
                    val decodedPropertiesKeys = it.decodedFeature.decodedProperties

                    // Items whose properties are not a collated weather alert add nothing to the
                    // legend.
                    if (decodedPropertiesKeys is CWCollatedAlert) {
                        val alertColors = getNwsColors(it.decodedFeature)
                        // Both colors come from the alert category; a missing category or a
                        // missing color skips the item.
                        val fillColor = alertColors?.fillColor?.getColorArgb()
                        val strokeColor = alertColors?.strokeColor?.getColorArgb()

                        if (fillColor != null && strokeColor != null) {
                            val item = MapLegendViewItem.NWSViewItem(
                                mapLayer, decodedPropertiesKeys.legendTitle, fillColor, strokeColor
                            )
                            // Duplicates are checked only within this batch, and the batch is
                            // appended to the existing NWS items without comparing against them.
                            if (!newArr.containsNwsItem(item)) {
                                newArr.add(item)
                            }
                        }
                    }
                }
                val prevLegendViewContent = legendViewState.value
                // The existing NWS items are copied into a new list, so the previous legend state
                // object is not mutated.
                var r = prevLegendViewContent.nwsItems.toMutableList()
                r.addAll(newArr)
                prevLegendViewContent.copy(nwsItems = r)
            }

            MapLayer.TrafficSpeeds -> {
                val prevLegendViewContent = legendViewState.value
                // Only the flag changes here; the items from potentialItems are ignored for
                // traffic.
                prevLegendViewContent.copy(showTraffic = true)
            }

            MapLayer.StateTravelerInformationSystems -> {
                val prevLegendViewContent = legendViewState.value
                // One entry is added per facility type except Other, and ic_layers stands in when
                // a type has no marker image.
                var newArr =
                    ATFacilityType.values().toList().filter { it != ATFacilityType.Other }.map {
                        MapLegendViewItem.MapLayerViewItem(
                            mapLayer, it.title, it.markerImage() ?: R.drawable.ic_layers
                        )

                    }.toMutableList()

                val r = prevLegendViewContent.items.toMutableList()
                r.addAll(newArr)
                prevLegendViewContent.copy(items = r)
            }

            else -> {
                // A layer without a marker image leaves the legend unchanged.
                val icon = mapLayer.markerImage()
                if (icon == null) {
                    legendViewState.value
                } else {
                    val item = MapLegendViewItem.MapLayerViewItem(
                        mapLayer, mapLayer.layerName, icon
                    )
                    val prevLegendViewContent = legendViewState.value
                    val r = prevLegendViewContent.items.toMutableList()
                    r.add(item)
                    prevLegendViewContent.copy(items = r)
                }
            }
        }
    }

    /**
     * Undoes addLegendItem for one layer. Traffic speeds clear only the traffic flag, NWS drops
     * the NWS-tagged weather items, and every other layer drops the items tagged with it. For ALL
     * this removes only items tagged ALL.
     */
    private fun removeLegendItems(mapLayer: MapLayer) {
        //remove the legend items for these items
        //based on what layer we are removing, we need to explicitly select the correct one.
        legendViewState.value = when (mapLayer) {
            MapLayer.TrafficSpeeds -> {
                // The positional arguments are items, NWS items and then the traffic flag, with
                // the flag set to false.
                MapLegendViewContent(
                    legendViewState.value.items, legendViewState.value.nwsItems, false
                )
            }
            MapLayer.NWS -> {
                val newNWSItems =
                    legendViewState.value.nwsItems.filterNot { it.mapLayer == mapLayer }
                MapLegendViewContent(
                    legendViewState.value.items,
                    newNWSItems,
                    legendViewState.value.showTraffic
                )
            }
            else -> {
                val newItems = legendViewState.value.items.filterNot { it.mapLayer == mapLayer }
                MapLegendViewContent(
                    newItems,
                    legendViewState.value.nwsItems,
                    legendViewState.value.showTraffic
                )
            }
        }
    }

    /**
     * Returns the category of a collated weather alert, or null for any other properties; that
     * null is what keeps non-alert lines and polygons off the map and out of the NWS legend.
     */
    private fun getNwsColors(decodedFeature: DecodableFeature): CWAlertCategory? {
        val featureObj = decodedFeature.decodedProperties as? CWCollatedAlert
        val color = featureObj?.category
        return color
    }

    /**
     * The marker size comes from the wrapper, or is 21 dp converted to pixels when no wrapper is
     * installed. Each resource the layer can use becomes a square MapImage, and a null resource or
     * an unloadable drawable still yields a bundle with a null image, so the list stays the same
     * length as the resources.
     */
    private fun generateListOfPossibleImages(
        mapLayer: MapLayer
    ): List<HereImageAndImageResourceBundle> {
        val hereMapMarkerSize: Int =
            mapViewWrapper.value?.hereMapMarkerSize(app.applicationContext)
                ?: 21.dpToPx(app.applicationContext)
        val possibleImages = mapLayer.getAllHereMapsMarkerResourcesForLayer()
        return possibleImages.map { drawableResource ->
            val drawable: Bitmap? = drawableResource?.let {
                // toBitmap renders the drawable at its intrinsic size before the scaling below.
                app.applicationContext.getDrawable(it)?.toBitmap()
            }
            val hereImage = drawable?.let {
                // Scaling with filtering off resizes by sampling pixels without smoothing.
                MapImageFactory.fromBitmap(
                    Bitmap.createScaledBitmap(
                        it,
                        hereMapMarkerSize,
                        hereMapMarkerSize,
                        false
                    )
                )
            }
            // The resource id is kept next to the image so matchCorrectImageForMapLayerObject can
            // find it by comparing resource ids.
            HereImageAndImageResourceBundle(drawableResource, hereImage)
        }
    }

    /**
     * Picks the prepared image whose resource id equals the marker resource the layer picks for
     * these properties. The result is null when the list is empty, when nothing matches, or when
     * the lookup throws.
     */
    private fun matchCorrectImageForMapLayerObject(
        listOfImages: List<HereImageAndImageResourceBundle>,
        mapLayer: MapLayer,
        decodedFeature: DecodableFeature,
    ): MapImage? {
        if (listOfImages.isEmpty()) {
            return null
        }
        return try {
            // markerImage is recomputed for each bundle until the first match.
            val image = listOfImages.find { bundle ->
                (mapLayer.markerImage(decodedFeature.decodedProperties) == bundle.drawableResource)
            }?.image
            image
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Clears a layer everywhere it shows: its map objects and cache entry, its legend items, and
     * then the search results through a fresh sort.
     */
    internal fun removeAndSyncSearchDataAndDecodedData(mapLayer: MapLayer) {
        removeMapLayerObjectsFromMap(mapLayer)
        removeLegendItems(mapLayer)
        performSearchSort(searchMapSearchBarTextState.textState.value)
    }

    /**
     * ALL and TrafficSpeeds never hold cached objects, so they are skipped.
     */
    private fun removeMapLayerObjectsFromMap(mapLayer: MapLayer) {
        when (mapLayer) {
            MapLayer.ALL, MapLayer.TrafficSpeeds -> {
                // nothing to remove for these layers
            }
            else -> {
                mapViewWrapper.value?.let {
                    // With an invalid map view the removal calls are skipped, but the cache below
                    // is still reset, so objects left on that old view are no longer tracked.
                    if (!it.isMapViewValid()) return@let
                    cachedMapScreenData[mapLayer]?.forEach { viewData ->
                        viewData.localGeoJsonTypeToHEREMapObject?.removeFromMap(
                            mapViewWrapper.value?.mapView
                        )
                    }
                }
                // The cached list is replaced with an empty list rather than removed, so the layer
                // keeps a key in the cache.
                cachedMapScreenData[mapLayer] = mutableListOf()
            }
        }
    }

    /**
     * The ticker is blanked first, and any fetch still running is cancelled so that only one ALEA
     * and ALDOT request pair is active.
     */
    private fun refreshAldotAlertTickerData() {
        aleaAlertTextState.value = refreshingAlertTextState(aleaAlertTextState.value)
        aldotAlertJob?.cancel()
        aldotAlertJob = viewModelScope.launch(dispatcher.io) {
            getAleaAndAldotAlerts()
        }
    }

    /**
     * Follows the same blank, cancel and relaunch pattern for the NWS ticker.
     */
    private fun refreshNWSTickerData() {
        nwsAlertTextState.value = refreshingAlertTextState(nwsAlertTextState.value)
        nwsAlertJob?.cancel()
        nwsAlertJob = viewModelScope.launch(dispatcher.io) {
            getNWSActiveAlerts()
        }
    }

    /**
     * Decodes each feature's "data" property as T and keeps it only if it is a
     * DecodableAlgoObject. A missing property throws on the non-null assertion, and that, like any
     * other failure, leaves the feature with null properties. A null collection gives an empty
     * list.
     */
    private inline fun <reified T> decodeFeatureCollection(
        featureCollection: FeatureCollection?,
    ): DecodableFeatureCollection {
        return DecodableFeatureCollection(
            featureCollection,
            (featureCollection?.map { feature ->
                DecodableFeature(
                    feature, try {
                        // A new Json instance is built for every feature; ignoreUnknownKeys lets
                        // server fields the model lacks pass without failing.
                        Json { ignoreUnknownKeys = true }.decodeFromJsonElement<T>(
                            feature?.properties?.get("data")!!
                        ) as? DecodableAlgoObject
                    } catch (e: Exception) {
                        e.message
                        null
                    }
                )
            } ?: listOf()) as List<DecodableFeature>
        )
    }

    /**
     * Builds a CWCollatedAlert field by field from the feature properties. A missing field becomes
     * null, while orderOfPrecedence defaults to 0 and zIndex to 0L, but a field that is present
     * and fails to decode makes the whole feature undecoded.
     */
    private fun <T> decodeFeatureCollectionForWeatherLayer(
        featureCollection: FeatureCollection?,
    ): DecodableFeatureCollection {
        return DecodableFeatureCollection(
            featureCollection,
            (featureCollection?.map { feature ->
                DecodableFeature(
                    feature,
                    try {
                        Json { ignoreUnknownKeys = true }
                            .let { json ->
                                val id = feature?.properties?.get("id")
                                val alerts = feature?.properties?.get("alerts")
                                val name = feature?.properties?.get("name")
                                val orderOfPrecedence = feature?.properties?.get("orderOfPrecedence")
                                val zIndex = feature?.properties?.get("zIndex")
                                val category = feature?.properties?.get("category")
                                val areas = feature?.properties?.get("areas")
                                val type = feature?.properties?.get("type")

                                // Every field is decoded on its own with the same Json settings.
                                CWCollatedAlert(
                                    id = id?.let { json.decodeFromJsonElement<String?>(it) },
                                    alerts = alerts?.let { json.decodeFromJsonElement<List<String?>?>(it) },
                                    name = name?.let { json.decodeFromJsonElement<String?>(it) },
                                    orderOfPrecedence = orderOfPrecedence?.let {
                                        json.decodeFromJsonElement<Int?>(
                                            it
                                        )
                                    } ?: 0,
                                    zIndex = zIndex?.let { json.decodeFromJsonElement<Long?>(it) } ?: 0L,
                                    category = category?.let { json.decodeFromJsonElement<CWAlertCategory?>(it) },
                                    areas = areas?.let { json.decodeFromJsonElement<List<CWArea?>?>(it) },
                                    type = type?.let { json.decodeFromJsonElement<CWFeaturePropertiesType?>(it) }
                                )
                            } as? DecodableAlgoObject

                    } catch (e: Exception) {
                        e.message
                        null
                    }
                )
            } ?: listOf()) as List<DecodableFeature>
        )
    }

    // Loads alert and crash data from the service, decodes crash features, and
    // updates the alert text shown on the map.

    // ALDOT messages are loaded even when the ALEA request fails.
    private suspend fun getAleaAndAldotAlerts() {
        // Only Amber ALEA alerts are requested. The ALDOT fetch follows whether or not this
        // succeeds, so one failing source does not blank the other.
        runCatching {
            repository.getAleaAlerts(
                previousAlgoApiResponse = cachedAleaAlerts,
                type = listOf(ATAleaAlertType.Amber)
            )
        }.onSuccess {
            getAldotAlerts(aleaAlertData = it)
        }.onFailure {
            getAldotAlerts(aleaAlertData = null)
        }
    }

    /**
     * Either outcome reaches updateAlertData on Main, and a failed request passes null, which also
     * clears its cache.
     */
    private suspend fun getAldotAlerts(aleaAlertData: AlgoApiResponse<List<ATAleaAlert>?>? = null) {
        runCatching {
            repository.getAldotMessages(
                previousAlgoApiResponse = cachedAldotAlerts
            )
        }.onSuccess {
            withContext(dispatcher.main) {
                this@MapViewModel.updateAlertData(aleaAlertData, it)
            }
        }.onFailure {
            withContext(dispatcher.main) {
                this@MapViewModel.updateAlertData(aleaAlertData, null)
            }
        }
    }

    /**
     * Stores both responses and rebuilds the ticker. If no alert has ticker text, including when
     * both responses are null, the ticker becomes NoContent.
     */
    fun updateAlertData(
        aleaAlertData: AlgoApiResponse<List<ATAleaAlert>?>?,
        aldotAlertData: AlgoApiResponse<List<ATAldotMessage>?>?
    ) {
        cachedAleaAlerts = aleaAlertData
        cachedAldotAlerts = aldotAlertData
        val alertTickerString = createSingleStringFromAlerts()
        if (alertTickerString.isNotEmpty()) {
            aleaAlertTextState.value = AlertTextState.Content(alertTickerString)
        } else {
            aleaAlertTextState.value = AlertTextState.NoContent
        }
    }

    /**
     * ALEA texts come before ALDOT texts, and alerts without ticker text are skipped. Each text is
     * prefixed with three spaces, the separator character and a space, so two alerts A and B
     * produce two such segments in that order and no alerts produce an empty string.
     */
    private fun createSingleStringFromAlerts(): String {
        val aleaAlertsText = mutableListOf<String>()
        cachedAleaAlerts?.body?.forEach { alert ->
            alert.tickerText?.let { aleaAlertsText.add(it) }
        }
        cachedAldotAlerts?.body?.forEach { message ->
            message.tickerText?.let { aleaAlertsText.add(it) }
        }

        var returnString = ""
        aleaAlertsText.forEach {
            returnString += "   \u00b7 $it"
        }
        return returnString
    }

    /**
     * Crashes are traffic events of type Crash. On failure the cached response is removed, so the
     * next request carries no previous response.
     */
    suspend fun getCrashes() {
        val crashLayer = MapLayer.Crash
        runCatching {
            repository.getTrafficEventsLayer(
                previousAlgoApiResponse = cachedResponses[crashLayer],
                type = listOf(ATEventType.Crash)
            )
        }.onSuccess { crashObject ->
            withContext(dispatcher.main) { storeCrashesLayer(crashObject, crashLayer) }
            // The response is stored before decoding; a null body stores it and leaves the layer's
            // map objects as they are.
            if (crashObject.body != null) {
                // featureList is the body itself, so decodedFeatures below lines up one-to-one
                // with it.
                val featureList = crashObject.body
                val newFeatureList = mutableListOf<DecodableFeature>()
                featureList?.forEach { feature ->
                    newFeatureList.add(
                        DecodableFeature(
                            feature,
                            DecodableFeature.decodeFeatureProperties<ATTrafficEvent>(feature)
                        )
                    )
                }
                // Decoding runs in this coroutine and only the final installation switches to Main
                // inside the called method.
                setAndSyncSearchDataAndDecodedDataAndMapObjects(
                    mapLayer = crashLayer,
                    decodedFeatureCollection = DecodableFeatureCollection(featureList, newFeatureList)
                )
            }
        }.onFailure {
            // The cache entry is removed on Main, where the other writes to cachedResponses
            // happen.
            withContext(dispatcher.main) { cachedResponses.remove(crashLayer) }
        }
    }

    /**
     * Follows the same fetch, store, decode and install pattern as crashes, for events of type
     * Incident.
     */
    internal suspend fun getIncidents() {
        val layer = MapLayer.Incident

        runCatching {
            repository.getTrafficEventsLayer(
                previousAlgoApiResponse = cachedResponses[layer],
                type = listOf(ATEventType.Incident))
        }
            .onSuccess { response ->
                withContext(dispatcher.main) {
                    storeIncidentsLayer(response, layer)
                }

                // Store features in memory simultaneously with adding them to map
                response.body?.let { features ->
                    val decodedFeatures = features.map {
                        // A decoder is built per feature with unknown keys ignored.
                        val decoder = Json { ignoreUnknownKeys = true }
                        val e =
                            try {
                                val data = it?.properties?.get("data")
                                // A missing "data" property throws on the non-null assertion and
                                // lands in the catch, giving null.
                                decoder.decodeFromJsonElement<ATTrafficEvent?>(data!!)
                            } catch (e: Exception) {
                                e.message
                                null
                            }
                        // The feature is kept even when decoding failed or the result is not a
                        // DecodableAlgoObject. decodedFeatures matches features one-to-one and in order.
                        DecodableFeature(it, e as? DecodableAlgoObject)
                    }
                    // The whole body is passed as the collection, together with decodedFeatures in
                    // matching order.
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(
                        mapLayer = layer,
                        decodedFeatureCollection = DecodableFeatureCollection(features, decodedFeatures)
                    )
                }
            }
            .onFailure {
                withContext(dispatcher.main) {
                    // Dropping the cached response makes the next request start without a previous
                    // response.
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Follows the same pattern as incidents, for events of type RegionalEvent.
     */
    internal suspend fun getRegionalEvents() {
        val layer = MapLayer.RegionalEvent

        runCatching {
            repository.getTrafficEventsLayer(
                previousAlgoApiResponse = cachedResponses[layer],
                type = listOf(ATEventType.RegionalEvent))
        }
            .onSuccess { response ->
                withContext(dispatcher.main) {
                    storeRegionalEventsResponse(response, layer)
                }

                // Store features in memory simultaneously with adding them to map
                response.body?.let { features ->
                    val decodedFeatures = features.map {
                        val decoder = Json { ignoreUnknownKeys = true }
                        val e =
                            try {
                                val data = it?.properties?.get("data")
                                decoder.decodeFromJsonElement<ATTrafficEvent?>(data!!)
                            } catch (e: Exception) {
                                e.message
                                null
                            }
                        // As with incidents, each feature is kept even when its properties failed
                        // to decode.
                        DecodableFeature(it, e as? DecodableAlgoObject)
                    }
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(
                        mapLayer = layer,
                        decodedFeatureCollection = DecodableFeatureCollection(features, decodedFeatures)
                    )
                }
            }
            .onFailure {
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Follows the same pattern as incidents, for events of type RoadCondition.
     */
    internal suspend fun getRoadConditions() {
        val layer = MapLayer.RoadConditions

        runCatching {
            repository.getTrafficEventsLayer(
                previousAlgoApiResponse = cachedResponses[layer],
                type = listOf(ATEventType.RoadCondition)
            )
        }
            .onSuccess { response ->
                withContext(dispatcher.main) {
                    storeRoadConditionsResponse(response, layer)
                }

                // Store features in memory simultaneously with adding them to map
                response.body?.let { features ->
                    val decodedFeatures = features.map {
                        val decoder = Json { ignoreUnknownKeys = true }
                        val e =
                            try {
                                val data = it?.properties?.get("data")
                                decoder.decodeFromJsonElement<ATTrafficEvent?>(data!!)
                            } catch (e: Exception) {
                                e.message
                                null
                            }
                        DecodableFeature(it, e as? DecodableAlgoObject)
                    }
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(
                        mapLayer = layer,
                        decodedFeatureCollection = DecodableFeatureCollection(features, decodedFeatures)
                    )
                }
            }
            .onFailure {
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * The weather layer is only handed to cacheNwsLayer on Main here; no features are decoded in
     * this method, and a failure goes to removeNwsLayer.
     */
    suspend fun getNWS() {
        val layer = MapLayer.NWS
        runCatching {
            repository.getWeatherAlertLayer(cachedResponses[layer])
        }.onSuccess { response ->
            withContext(dispatcher.main) {
                cacheNwsLayer(response, layer)
            }
        }.onFailure {
            withContext(dispatcher.main) {
                removeNwsLayer(layer)
            }
        }
    }


    /**
     * The last active-alert response is sent back with the request; success goes to
     * applyNwsActiveAlerts and failure to clearNwsAlertText, both on Main.
     */
    private suspend fun getNWSActiveAlerts() {
        runCatching {
            repository.getWeatherAlertsActive(cachedNwsAlerts)
        }.onSuccess { response ->
            withContext(dispatcher.main) {
                applyNwsActiveAlerts(response)
            }
        }.onFailure {
            withContext(dispatcher.main) {
                clearNwsAlertText()
            }
        }
    }

    /**
     * Alerts without ticker text contribute nothing, and an empty list gives an empty string. Each
     * text gets the same prefix of three spaces, the separator and a space that the ALEA and ALDOT
     * ticker uses.
     */
    internal fun createSingleStringFromNWSAlerts(alerts: List<CWAlert>): String {
        return alerts.fold("") { total, it -> total + if (it.tickerText != null)  "   \u00b7 ${it.tickerText}" else ""}
    }


    /**
     * Road work is handled through an explicit result check: a failure removes the layer on Main
     * and returns, while a success stores, decodes and installs the features.
     */
    suspend fun getRoadWork() {
        val layer = MapLayer.Roadwork
        val result =
            runCatching { repository.getTrafficEventsLayer(cachedResponses[layer], type = listOf(ATEventType.Roadwork)) }
        if (result.isFailure) {
            withContext(dispatcher.main) {
                removeRoadWorkLayer(layer)
            }
            return
        } else {
            // The failure case already returned, so getOrThrow cannot throw here.
            val newData = result.getOrThrow()
            withContext(dispatcher.main) {
                storeRoadWorkResponse(newData, layer)
            }
            // Decode the traffic event stored under "data" in each feature; undecodable ones stay null
            val collect = newData.body
            // decodedFeatures is null only when the body is null, in which case nothing is
            // installed below.
            val decodedFeatures = collect?.map { f ->
                val customDataObj = try {
                    Json {
                        ignoreUnknownKeys = true
                    }.decodeFromJsonElement<ATTrafficEvent?>(f.properties?.get("data")!!)
                } catch (e: Exception) {
                    null
                }
                DecodableFeature(
                    feature = f, decodedProperties = customDataObj as? DecodableAlgoObject
                )
            }
            collect?.let {
                setAndSyncSearchDataAndDecodedDataAndMapObjects(
                    mapLayer = layer, decodedFeatureCollection = DecodableFeatureCollection(
                        featureCollection = collect, decodedFeatures = decodedFeatures ?: listOf()
                    )
                )
            }
        }
    }

    /**
     * Message signs follow the same fetch, store, decode and install pattern, with ATMessageSign
     * properties.
     */
    internal suspend fun getMessageSigns() {
        val layer: MapLayer = MapLayer.MessageSign

        runCatching { repository.getMessageSignsLayer(cachedResponses[layer]) }			
            .onSuccess { response ->					
                withContext(dispatcher.main) {
                    // The response is stored on Main before decoding, so the cache reflects the
                    // response even if the decoding below fails.
                    cacheMessageSignsLayer(response, layer)
                }
            
                // Decode the layer's features
                response.body?.let { fc ->
                    val decodedMessageSignFeatureCollection = DecodableFeatureCollection(
                        featureCollection = fc,
                        decodedFeatures = fc.map { feature ->
                            val json = Json { ignoreUnknownKeys = true }
                            DecodableFeature(
                                feature = feature,
                                decodedProperties = (try {
                                    json.decodeFromJsonElement<ATMessageSign?>(
                                        feature?.properties?.get("data")!!
                                    )
                                } catch (e: Exception) {
                                    e.message // the failure is dropped and the feature stays undecoded
                                    null
                                }) as? DecodableAlgoObject
                            )
                        }
                    )
                        
                    // Save the decodable feature collection to the latest search results,
                    // the layer's decoded data, and its map objects
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(layer, decodedMessageSignFeatureCollection)
                }
            }
        
            .onFailure {					
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Ferries follow the same pattern, decoding ATFerryLanding properties.
     */
    internal suspend fun getFerries() {
        val layer: MapLayer = MapLayer.Ferry

        runCatching { repository.getFerriesLayer(cachedResponses[layer]) }			
            .onSuccess { response ->					
                withContext(dispatcher.main) {
                    storeFerriesLayer(response, layer)
                }
            
                // Decode the layer's features
                response.body?.let { fc ->
                    val decodedFerryLandingFeatureCollection = DecodableFeatureCollection(
                        featureCollection = fc,
                        decodedFeatures = fc.map { feature ->
                            val json = Json { ignoreUnknownKeys = true }
                            DecodableFeature(
                                feature = feature,
                                decodedProperties = (try {
                                    json.decodeFromJsonElement<ATFerryLanding?>(
                                        feature?.properties?.get("data")!!
                                    )
                                } catch (e: Exception) {
                                    e.message // the failure is dropped and the feature stays undecoded
                                    null
                                }) as? DecodableAlgoObject
                            )
                        }
                    )
                        
                    // Save the decodable feature collection to the latest search results,
                    // the layer's decoded data, and its map objects
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(layer, decodedFerryLandingFeatureCollection)
                }
            }
        
            .onFailure {					
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Cameras follow the same pattern, decoding ATVideoboard properties; this layer request also
     * carries the access token.
     */
    internal suspend fun getCamerasLayer() {
        val layer: MapLayer = MapLayer.Camera

        runCatching { repository.getCamerasLayer(cachedResponses[layer], algoAccessToken) }			
            .onSuccess { response ->					
                withContext(dispatcher.main) {
                    storeCamerasLayer(response, layer)
                }
            
                // Decode the layer's features
                response.body?.let { fc ->
                    val decodedVideoboardFeatureCollection = DecodableFeatureCollection(
                        featureCollection = fc,
                        decodedFeatures = fc.map { feature ->
                            val json = Json { ignoreUnknownKeys = true }
                            DecodableFeature(
                                feature = feature,
                                decodedProperties = (try {
                                    json.decodeFromJsonElement<ATVideoboard?>(
                                        feature?.properties?.get("data")!!
                                    )
                                } catch (e: Exception) {
                                    e.message // the failure is dropped and the feature stays undecoded
                                    null
                                }) as? DecodableAlgoObject
                            )
                        }
                    )
                        
                    // Save the decodable feature collection to the latest search results,
                    // the layer's decoded data, and its map objects
                    setAndSyncSearchDataAndDecodedDataAndMapObjects(layer, decodedVideoboardFeatureCollection)
                }
            }
        
            .onFailure {					
                withContext(dispatcher.main) {
                    cachedResponses.remove(layer)
                }
            }
    }

    /**
     * Fetches ALGO's facilities from the API and adds them to the view model.
     *
     * This method makes a request to the repository to retrieve the facilities information.
     * If the request is successful, it hands the response to the main dispatcher and decodes
     * the features for search and the map objects.
     * If the request fails with an exception, the failure is reported on the main dispatcher.
     */
    suspend fun getStateFacilities() {
        // Facilities keep the fetch result and check it twice, once for success and once for an
        // exception, which runCatching makes mutually exclusive.
        val mapLayer = MapLayer.Facility

        val result = runCatching {
            repository.getStateFacilities(cachedResponses[mapLayer])
        }

        if (result.isSuccess) {
            val response = result.getOrThrow()
            withContext(dispatcher.main) {
                storeStateFacilitiesResponse(response, mapLayer)
            }
            // decode for search
            val unwrapped = response.body

            // A null body stores the response without touching the layer's map objects.
            if (unwrapped != null) {
                val features = ArrayList<DecodableFeature>()
                for (feature in unwrapped) {
                    val json = Json { ignoreUnknownKeys = true }
                    // A feature whose "data" property is missing or can't be decoded keeps no decoded object
                    val data: ATFacility? = try {
                        // A missing "data" property throws on the assertion and is caught, like
                        // any other decode failure.
                        json.decodeFromJsonElement<ATFacility?>(feature.properties?.get("data")!!)
                    } catch (e: Exception) {
                        e.message
                        null
                    }
                    // Every feature is kept, in order, whether or not its data decoded.
                    features.add(DecodableFeature(feature, data as? DecodableAlgoObject))
                }
                setAndSyncSearchDataAndDecodedDataAndMapObjects(
                    mapLayer,
                    DecodableFeatureCollection(unwrapped, features),
                )
            }
        }

        // Handle the error on the main dispatcher
        if (result.exceptionOrNull() != null) {
            // On failure the layer is handed to removeLayerFromStateFacilities on Main.
            withContext(dispatcher.main) {
                removeLayerFromStateFacilities(mapLayer)
            }
        }
    }

    /**
     * Fetches the other state 511 systems of state traffic ALGO knows about from
     * the API and adds them to the view model.
     *
     * This function makes an asynchronous call to fetch the data from the
     * repository. If the call is successful, it processes the response on the
     * main dispatcher. If any error occurs, the failure is reported on the main
     * dispatcher.
     */
    suspend fun getOther511Systems() {
        // Only the response is handed to storeOther511SystemsResponse here; no features are
        // decoded in this method.
        val mapLayer = MapLayer.StateTravelerInformationSystems
        val result = runCatching {
            repository.getTravelerInformationSystems(cachedResponses[mapLayer])
        }
        if (result.isSuccess) {
            val response = result.getOrThrow()
            withContext(dispatcher.main) {
                storeOther511SystemsResponse(response, mapLayer)
            }
        }

        // Handle the error on the main dispatcher
        if (result.exceptionOrNull() != null) {
            withContext(dispatcher.main) {
                removeOther511SystemsLayer(mapLayer)
            }
        }
    }

    /**
     * Fetch ALGO's nearby cameras to a traffic event from the API.
     *
     * @param id The ALGO traffic event ID you want the nearby video boards for.
     * @return ATVideoboard? Representing the nearby videoboard, or null if an error occurs.
     *
     */
    suspend fun getTrafficEventNearbyCameras(id: Long): ATVideoboard? {
        // Any failure, including a thrown exception, ends in a null result, so callers cannot tell
        // an error from an empty response.
        val response =
            runCatching { repository.getTrafficEventsVideoboard(id = id, accessToken = algoAccessToken) }.getOrNull()

        return response?.body
    }

    /**
     * Fetch ALGO's nearby cameras to a weather zone from the API.
     *
     * @param id The ALGO zone ID you want the nearby video boards for.
     * @return ATVideoboard? Representing the nearby videoboard, or null if an error occurs.
     *
     */
    suspend fun getWeatherZoneAlertNearbyCameras(id: String): ATVideoboard? {
        val response =
            runCatching {
                // The first argument is passed as null and the zone id goes last.
                repository.getZoneVideoboard(
                    null,
                    algoAccessToken,
                    id,
                )
            }.getOrNull()

        return response?.body
    }

    /**
     * Fetch ALGO's nearby cameras to a weather alert from the API.
     *
     * @param id The ALGO alert ID you want the nearby video boards for.
     * @return ATVideoboard? Representing the nearby videoboard, or null if an error occurs.
     *
     */
    suspend fun getWeatherAlertNearbyCameras(id: String): ATVideoboard? {
        val response =
            runCatching {
                // Same call shape as the zone lookup, for a weather alert id.
                repository.getWeatherAlertVideoboard(
                    null,
                    algoAccessToken,
                    id,
                )
            }.getOrNull()

        return response?.body
    }

    /**
     * Returns the whole response instead of the body, or null when the call throws.
     */
    internal suspend fun getWeatherAlert(id: String): AlgoApiResponse<CWAlert?>? {
        return kotlin.runCatching {
            repository.getWeatherAlertById(null, id)
        }.getOrNull()
    }


    /**
     * An empty query puts the placeholder label back on the main screen bar, while the search
     * screen bar holds the empty string. Both states lead performSearchSort to return every cached
     * layer.
     */
    private fun syncSearchBarTextStates(newValue: String) {
        // Show the default label on the main search bar while the text is empty
        if (newValue.isEmpty()) {
            mainMapSearchBarTextState.textState.value = defaultSearchableTextLabel
        } else {
            mainMapSearchBarTextState.textState.value = newValue
        }
        // Update search state
        searchMapSearchBarTextState.textState.value = newValue
    }

    /**
     * Applies the stored map type without writing it back, centers on the stored default region,
     * and marks the stored layers as UI-only changes, so no data is fetched here;
     * performInitialDataLoad fetches them later.
     */
    internal fun setMapPresets() {
        if (this.cachedUserPreferences != null) {
            // MapPresetsTicker/Items
            changeSelectedMapType(this.cachedUserPreferences!!.selectedMapType, false)

            // MapViewWrapper
            this.mapViewWrapper.value?.changeMapCenter(
                geoCoordinate = this.cachedUserPreferences!!.defaultMapRegion.GeoCoordinate(),
                zoomLevel = this.cachedUserPreferences!!.defaultMapRegion.zoom)
            updateAndSyncMapLayers(this.cachedUserPreferences!!.selectedMapLayers, true)
        }
    }

    /**
     * Walks every MapLayer, treating a layer missing from the preferences as off, and changes only
     * those that differ. Layers turned off are cleared at once, and layers turned on wait for a
     * refresh when uiOnlyChange is true.
     */
    private fun updateAndSyncMapLayers(userPreferencesSelectedMapLayers: Map<MapLayer, Boolean>,
                                       uiOnlyChange: Boolean) {
        layers.forEach { mapLayer: MapLayer ->
            val layerState = userPreferencesSelectedMapLayers[mapLayer] ?: false
            if (this.selectedMapLayers[mapLayer] != layerState) {
                this.changeSelectedMapLayer(mapLayer, newValue = layerState, uiOnlyChange)
            }
        }
    }

    /**
     * updateData runs the transform atomically against the current stored value, so concurrent
     * writes from quick toggles are applied one after another.
     */
    private fun updateUserPreferencesDatastore() {
        viewModelScope.launch(this.dispatcher.io) {
            this@MapViewModel.dataStore.updateData { currentPreferences ->
                updateUserPreferences(currentPreferences)
            }
        }
    }

    private fun collectUserPreferencesFlowFromDatastore() {
        viewModelScope.launch(this.dispatcher.io) {
            // The first emission applies the presets and completes the map setup; later ones restart
            // the refresh timer when its settings change. A newer emission cancels unfinished
            // handling of the previous one.
            this@MapViewModel.dataStore.data.collectLatest { userPreferences ->
                UserPreferencesCollector(this@MapViewModel)(userPreferences)
            }
        }
    }

    /**
     * A null interval becomes a zero-length countdown.
     */
    private fun newCountDownTimer(countDownInMillis: Long?, onFinishedListener: () -> Unit): CountDownTimer {
        val millisInFuture = countDownInMillis ?: 0L
        return AutoRefreshCountDownTimer(onFinishedListener, this, millisInFuture)
    }

    /**
     * Any running timer is stopped before a new one starts, so at most one timer ever fires. On
     * finishing it refreshes only while a profile is set.
     */
    internal fun initializeAutoRefreshTimer(newCountDownInMillis: Long? = RefreshInterval.FIVE_MINUTE.timeInMilliseconds) {
        stopAutoRefreshTimer()
        this.autoRefreshTimer = newCountDownTimer(newCountDownInMillis) {
            if (this.algoProfile != null) {
                refreshData()
            }
        }
        startAutoRefreshTimer()
    }

    /**
     * Does nothing when no timer exists.
     */
    internal fun startAutoRefreshTimer() {
        this.autoRefreshTimer?.start()
    }
    /**
     * The timer is cancelled and dropped, so a later start needs initializeAutoRefreshTimer to
     * create a new one.
     */
    internal fun stopAutoRefreshTimer() {
        this.autoRefreshTimer?.cancel()
        this.autoRefreshTimer = null
    }

    /**
     * Every entry marked true goes through dataLayerRefresh, which can include ALL and
     * TrafficSpeeds, and then both tickers restart.
     */
    fun refreshData() {
        this.selectedMapLayers.forEach { mapLayer ->
            if (mapLayer.value) {
                dataLayerRefresh(mapLayer.key)
            }
        }
        // Data Ticker Data
        refreshNWSTickerData()
        refreshAldotAlertTickerData()
    }

    /**
     * Runs only after setup is complete and with a profile present. refreshData already starts
     * both ticker fetches, so the two calls that follow cancel those jobs and start them again.
     */
    fun performInitialDataLoad() {
        if (this.mapSetupComplete.value.peekContent() && this.algoProfile != null) {
            refreshData()
            // Begin Data Ticker Refreshes
            refreshNWSTickerData()
            refreshAldotAlertTickerData()
            // Start the auto refresh timer, unless auto refresh is off
            if (cachedUserPreferences?.autoRefresh != false) initializeAutoRefreshTimer(cachedUserPreferences?.refreshInterval?.timeInMilliseconds
                ?: RefreshInterval.FIVE_MINUTE.timeInMilliseconds)
        }
    }

    /**
     * A wrapper that is already installed is kept, so the initial scene load runs only once per
     * view model.
     */
    private fun initializeSetup(mapViewWrapper: MapViewWrapper) {
        if (this.mapViewWrapper.value == null) {
            this.mapViewWrapper.value = mapViewWrapper

            loadInitialMapScene()
        }
    }

    /**
     * The preferences are collected only after the scene loads without error; on an error nothing
     * more happens, and the map setup is never completed from here.
     */
    private fun loadInitialMapScene() {
        // Wrapper
        this.mapViewWrapper.value?.moveWaterMark()
        this.mapViewWrapper.value?.addDefaultMapFeatures()
        // Load initial scene
        mapViewWrapper.value?.mapView?.mapScene?.loadScene(MapScheme.NORMAL_DAY) { error ->
            if (error == null) {
                // Collect the data from the Datastore
                collectUserPreferencesFlowFromDatastore()
            }
        }
    }

    /**
     * Restores a recreated view: the scene is reloaded with the selected scheme and traffic flag,
     * every cached object is added to the new view, and then the camera returns to the selected
     * object or, failing that, to the stored default region.
     */
    private fun loadInitialMapSceneDueToRecreation(context: Context) {
        mapViewWrapper.value?.reloadPreviousMapScene(mapScheme = this.selectedMapType.value.mapScheme(context),
            isTrafficDisplayed = this.selectedMapLayers[MapLayer.TrafficSpeeds] ?: false) { error ->
            if (error == null) {
                // Restore the cached data to the map
                this.cachedMapScreenData.forEach { mapScreenData ->
                    mapScreenData.value.forEach { eachMapScreenData ->
                        eachMapScreenData.localGeoJsonTypeToHEREMapObject?.addToMap(mapViewWrapper.value?.mapView)
                    }
                }
                // Re-zooming uses the new view's size, so the selected object is framed again
                // after an orientation change.
                if (this.selectedPolyItem != null) {
                    zoomToMapObject(this.selectedPolyItem!!)
                } else {
                    this.cachedUserPreferences?.let { preferences ->
                        mapViewWrapper.value?.changeMapCenter(
                            geoCoordinate = preferences.defaultMapRegion.GeoCoordinate(),
                            zoomLevel = preferences.defaultMapRegion.zoom
                        )
                    }
                }
            }
        }
    }
}
