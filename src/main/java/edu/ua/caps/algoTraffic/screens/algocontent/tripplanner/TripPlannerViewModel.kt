/*
 * Drives the trip planner screen: typed start and destination text becomes debounced geocode
 * searches, chosen places are kept in a DataStore as a most-recent-first history, and once both
 * ends are set a route request is posted and turned into route and traffic event view bundles. A
 * hard refresh wipes the map and cached bundles, posts the request, draws the routes, builds route
 * groups and selects the first route, then starts a 20 second timer. When that timer finishes, a
 * soft update rebuilds the routes from the cached route list and the last post response, without
 * posting a new request. Every refresh needs an AlgoProfile; without one the screen shows Loading
 * until updateAlgoProfileInformation supplies it. Compose state holders carry search results,
 * history, route groups and the sheet and backdrop layouts, and map taps are matched back to route
 * or event bundles to restyle them and zoom into a padded rectangle below the search bar.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.os.CountDownTimer
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.material.BackdropScaffoldState
import androidx.compose.material.BackdropValue
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.core.graphics.drawable.toBitmap
import androidx.datastore.core.DataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapImageFactory
import com.here.sdk.mapview.PickMapItemsResult
import edu.ua.caps.algoTraffic.LocalMapObject
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.datastoremodels.SavedLocations
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.GeoCoordinate
import edu.ua.caps.algoTraffic.models.local.HereImageAndImageResourceBundle
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.models.location.ATCoordinate
import edu.ua.caps.algoTraffic.models.location.ATGeocode
import edu.ua.caps.algoTraffic.models.route.ATRouteRequest
import edu.ua.caps.algoTraffic.models.route.enums.ATRoutingUnitType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.FullRouteRequestResult
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.OffsetsForTripPlannerMapObjectCenterViewRectangle
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroup
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroupState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteScreenRouteViewBundle
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteScreenViewBundle
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteViewDataCreator
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerBackdropViewState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerRefreshButtonState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerViewCamerasState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoute
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerRoutes
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.cacheables.CacheableTripPlannerTrafficEvent
import edu.ua.caps.algoTraffic.utilities.dpToPx
import io.github.dellisd.spatialk.geojson.FeatureCollection
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt supplies the Application, used for drawables and density; the AlgoService, used for every
 * network call; the DispatcherProvider, used to move between IO and main; and the SavedLocations
 * DataStore that holds the recent history lists.
 */
@HiltViewModel
class TripPlannerViewModel @Inject constructor(
    private val app: Application,
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider,
    private val dataStore: DataStore<SavedLocations>
) : ViewModel() {
    /**
     * Null until the first onViewRehydration call, and that null is what marks the first call: it
     * runs initializeSetup instead of the recreation path.
     */
    var orientation: Int? = null
    var isDarkMode: Boolean? = null
    /**
     * Either selection may be a MyLocationItem, which is turned into coordinates from lastLocation
     * only when a route request is built.
     */
    var selectedStartLocation: LocationDestinationItem? = null
    var selectedDestination: LocationDestinationItem? = null
    /**
     * Read only when a MyLocationItem is selected; if it is null at that moment, no route request
     * can be built and the groups fall back to NoGroups.
     */
    var lastLocation: Location? = null
    /**
     * The route whose traffic events are drawn; set by selectRoute and cleared by deselectRoute
     * and wipeCachedDataForRoutes.
     */
    private var selectedRouteItem: RouteScreenViewBundle<RouteScreenRouteViewBundle>? = null
    private var selectedTrafficItem: RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>? = null
    /**
     * Created after each hard refresh finishes its update, and nulled whenever cached route data
     * is wiped or an auto refresh finds a refresh already running.
     */
    private var autoRefreshTimer: CountDownTimer? = null
    /**
     * Raw response of the last successful route post, reused by soft updates; null after a failed
     * post or a wipe.
     */
    private var postRouteResponse: AlgoApiResponse<FeatureCollection?>? = null
    /**
     * One bundle per route, in the order route creation returned them. Drawing, removal, click
     * lookup, zoom and route groups all walk this list, so it may be cleared only after its
     * objects have left the map.
     */
    internal var cachedRouteViewData: List<RouteScreenViewBundle<RouteScreenRouteViewBundle>>? =
        null
    /**
     * Latest DataStore value, set on the main dispatcher by the collector started in init; null
     * until the first emission.
     */
    private var cachedSavedLocations: SavedLocations? = null
    private var algoProfile: AlgoProfile? = null

    /**
     * Used to determine if we should run the initial preload.
     */
    private var mapWaitingOnAlgoProfile = false
    /**
     * Read at every zoom, so a new value applies from the next zoom onward.
     */
    var offsetsForTripPlannerMapObjectCenterViewRectangle = OffsetsForTripPlannerMapObjectCenterViewRectangle()
    /**
     * Replaces the whole object rather than changing the one the zoom functions last read.
     */
    fun changeOffsetForTripPlannerViewRectangle(topOffsetPixels: Int, paddingOffsetPixels: Int) {
        offsetsForTripPlannerMapObjectCenterViewRectangle = OffsetsForTripPlannerMapObjectCenterViewRectangle(
            topOffsetPixels,
            paddingOffsetPixels
        )
    }

    /**
     * Profile and token are stored before the check so a resumed hard refresh can use them. The
     * refresh resumes only if an earlier refresh was blocked for lack of a profile and both ends
     * are still selected.
     */
    fun updateAlgoProfileInformation(algoProfile: AlgoProfile?, algoAccessToken: String?) {
        this.algoProfile = algoProfile
        this.algoAccessToken = algoAccessToken
        if (mapWaitingOnAlgoProfile && selectedStartLocation != null && selectedDestination != null) {
            mapWaitingOnAlgoProfile = false
            performHardRefresh()
        }
    }

    /**
     * Sent with every camera request; set only through updateAlgoProfileInformation.
     */
    private var algoAccessToken: String? = null

    /**
     * One debounce timer serves both search fields; a new one replaces it on every text change.
     */
    private var locationDestinationTextBufferTimer: CountDownTimer? = null
    /**
     * Debounce delay: a search runs this long after the last text change. With 1000 ms and the 500
     * ms tick used below, the timer ticks twice and then launches the query.
     */
    var textBufferTimeInMillis = 1_000L

    val backdropScaffoldState = BackdropScaffoldState(BackdropValue.Concealed)

    val backdropScreenViewState: MutableState<TripPlannerBackdropViewState> =
        mutableStateOf(TripPlannerBackdropViewState.Empty)

    /**
     * Built with a Density taken from the application rather than from a composable.
     */
    val bottomSheetState =
        ModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden, density = Density(app))

    val bottomSheetContentState: MutableState<TripPlannerScreenBottomSheetLayouts> =
        mutableStateOf(TripPlannerScreenBottomSheetLayouts.None)

    /**
     * At most one search job per field; the next text change in that field cancels it before a new
     * timer is armed.
     */
    private val locationDestinationJobs = mutableMapOf<LocationDestinationType, Job>()

    /**
     * Holds whichever refresh was launched last, hard or soft; its activity blocks auto refreshes,
     * and removing a start or destination cancels it.
     */
    private var refresherJob: Job? = null

    /**
     * Because soft updates are also stored in refresherJob, an auto refresh is refused while
     * either kind of refresh is running.
     */
    private fun canAutoRefresh(): Boolean {
        return !isHardRefreshing()
    }

    /**
     * True only while refresherJob is active; a finished, cancelled or never-started job counts as
     * not refreshing.
     */
    private fun isHardRefreshing(): Boolean {
        return try {
            refresherJob?.isActive ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * CountDownTimer.start restarts the countdown from the full time when called again; nothing
     * happens before createAutoRefreshTimer has run.
     */
    internal fun startAutoRefreshTimer() {
        autoRefreshTimer?.start()
    }

    private fun stopAutoRefreshTimer() {
        autoRefreshTimer?.cancel()
    }

    /**
     * Ticks every second with no tick listener; only the finish after 20 s does anything, calling
     * performAutoRefresh.
     */
    private fun createAutoRefreshTimer() {
        autoRefreshTimer = newCountDownTimer(
            totalTime = 20_000L,
            countDownInterval = 1_000L,
            onFinishedListener = {
                performAutoRefresh()
            }
        )
    }

    /**
     * The countdown is cancelled before the reference is dropped, so a running countdown cannot
     * fire a refresh later.
     */
    private fun nullifyAutoRefreshTimer() {
        stopAutoRefreshTimer()
        autoRefreshTimer = null
    }

    /**
     * Returns null unless both coordinates resolved; the request always asks for imperial units.
     */
    private fun getATRouteRequest(
        selectedStartLocation: ATCoordinate?,
        selectedDestination: ATCoordinate?
    ): ATRouteRequest? {
        return if (selectedStartLocation != null && selectedDestination != null) {
            ATRouteRequest(selectedStartLocation, selectedDestination, ATRoutingUnitType.Imperial)
        } else {
            null
        }
    }

    private suspend fun postRoute(
        atRouteRequest: ATRouteRequest,
        onSuccess: (suspend (CacheableTripPlannerRoutes) -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        // The callbacks always run on Main. A response with a null body counts as a failure. On
        // success the routes are decoded from the response's features.
        coroutineScope {
            runCatching {
                repository.postRoutes(atRouteRequest)
            }.onSuccess { algoApiResponse ->
                withContext(Dispatchers.Main) {
                    if (algoApiResponse?.body != null) {
                        onSuccess?.invoke(
                            CacheableTripPlannerRoutes.build(algoApiResponse)
                        )
                    } else {
                        onFailure?.invoke()
                    }
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    onFailure?.invoke()
                }
            }
        }
    }

    /**
     * Wraps the three-argument startRouteCreation, which takes this view model and reports its
     * result through the lambda; the captured value is read after that call returns. Any exception
     * turns the result into null. onCompletion always runs on Main, so callers may change Compose
     * state and the map there.
     */
    private suspend fun startRouteCreation(
        cacheableTripPlannerRoutes: CacheableTripPlannerRoutes,
        onCompletion: suspend (FullRouteRequestResult?) -> Unit
    ) {
        coroutineScope {
            val fullRouteRequestResult = try {
                var fullRouteRequestResult: FullRouteRequestResult? = null
                startRouteCreation(
                    cacheableTripPlannerRoutes,
                    { fullRouteRequestResult = it },
                    this@TripPlannerViewModel
                )
                fullRouteRequestResult
            } catch (_: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                onCompletion(fullRouteRequestResult)
            }
        }
    }

    /**
     * Fetches one traffic event layer per route in parallel. A failed request yields
     * previousAlgoApiResponse and nulls are dropped, so with the default null fallback, two routes
     * with one failed request give a list of one item.
     */
    internal suspend fun getRouteTrafficEventsLayer(
        previousAlgoApiResponse: AlgoApiResponse<FeatureCollection?>? = null,
        cacheableTripPlannerRoute: List<CacheableTripPlannerRoute>
    ): List<AlgoApiResponse<FeatureCollection?>> = coroutineScope {
        cacheableTripPlannerRoute.map { route ->
            async {
                try {
                    repository.getRoutesTrafficEventsLayer(id = route.route.id)
                } catch (_: Throwable) {
                    previousAlgoApiResponse
                }
            }
        }.awaitAll().filterNotNull()
    }

    /**
     * Same pattern as getRouteTrafficEventsLayer, but sends algoAccessToken with each request.
     */
    internal suspend fun getRouteCameras(
        previousAlgoApiResponse: AlgoApiResponse<List<ATCamera>?>? = null,
        cacheableTripPlannerRoute: List<CacheableTripPlannerRoute>
    ): List<AlgoApiResponse<List<ATCamera>?>> = coroutineScope {
        cacheableTripPlannerRoute.map { route ->
            async {
                try {
                    repository.getRoutesCameras(accessToken = algoAccessToken, id = route.route.id)
                } catch (_: Throwable) {
                    previousAlgoApiResponse
                }
            }
        }.awaitAll().filterNotNull()
    }

    /**
     * Builds the traffic event and route view bundles from a full route result; as an internal var
     * it can be replaced.
     */
    internal var routeViewDataCreator: RouteViewDataCreator = RouteViewDataCreator()

    /**
     * The base fields hold null until a place is selected and return to null when it is removed.
     */
    val baseStartLocationTextDefaultHint: String = "Select Start Location"
    val baseDestinationTextDefaultHint: String = "Select Destination"

    val baseStartLocationTextState = SearchableTextState(textState = mutableStateOf(null))
    val baseDestinationTextState = SearchableTextState(textState = mutableStateOf(null))

    val startLocationDefaultTextHint: String = "Search Locations"
    val destinationDefaultTextHint: String = "Search Destinations"

    /**
     * Search bar text; incoming text is compared with it, so a repeated value does not restart the
     * debounce.
     */
    val startLocationSearchBarTextState = SearchableTextState(textState = mutableStateOf(""))
    val destinationSearchBarTextState = SearchableTextState(textState = mutableStateOf(""))

    private fun updateStartLocationTextState(newValue: String?) {
        startLocationSearchBarTextState.textState.value = newValue
    }

    private fun updateDestinationTextState(newValue: String?) {
        destinationSearchBarTextState.textState.value = newValue
    }

    /**
     * Debounces a search for one field. That field's pending job is cancelled, then the finally
     * block always drops the shared timer. A non-empty query arms a new timer whose finish
     * launches getLocationData on the IO dispatcher; an empty query clears that field's results at
     * once. Because the timer is shared, a change in one field also stops a pending timer for the
     * other.
     */
    private fun handleLocationDestinationBufferTimer(
        locationDestinationType: LocationDestinationType,
        query: String,
        locationValue: Location?
    ) {
        try {
            locationDestinationJobs[locationDestinationType]?.cancel()
        } catch (_: Exception) {
        } finally {
            stopTextBufferTimer()
            if (query.isNotEmpty()) {
                locationDestinationTextBufferTimer = newCountDownTimer(
                    totalTime = textBufferTimeInMillis,
                    countDownInterval = 500L,
                    onFinishedListener = {
                        locationDestinationJobs[locationDestinationType] =
                            viewModelScope.launch(dispatcher.io) {
                                getLocationData(
                                    locationDestinationType,
                                    query,
                                    locationValue
                                )
                            }
                    }
                )
                startTextBufferTimer()
            } else {
                removeLocationDestinationDisplayItems(locationDestinationType)
            }
        }
    }

    private fun startTextBufferTimer() {
        locationDestinationTextBufferTimer?.start()
    }

    private fun stopTextBufferTimer() {
        locationDestinationTextBufferTimer?.cancel()
        locationDestinationTextBufferTimer = null
    }

    /**
     * Text before the first comma, or the whole label when it has no comma; for "A, B, C" this
     * gives "A".
     */
    private fun getMainLocationDestinationText(fullString: String): String {
        return fullString.substringBefore(delimiter = ',', missingDelimiterValue = fullString)
    }

    /**
     * Text after the first comma, trimmed, or the whole label when it has no comma. For "A, B, C"
     * this gives "B, C"; for "A" it gives "A", so the title and subtitle are the same.
     */
    private fun getSubLocationDestinationText(fullString: String): String {
        return fullString.substringAfter(
            delimiter = ',',
            missingDelimiterValue = fullString
        ).trim()
    }

    /**
     * Returns null for a missing geocode or label, so callers drop those results. History items
     * keep the field type, so a later selection knows which field to fill.
     */
    private fun createLocationDisplayItem(
        isRecentHistoryItem: Boolean = false,
        locationDestinationType: LocationDestinationType,
        geocode: ATGeocode?
    ): LocationDestinationItem? {
        if (geocode == null) return null
        val label = geocode.label ?: return null
        val mainLocationDestinationText = getMainLocationDestinationText(label)
        val subLocationDestinationText = getSubLocationDestinationText(label)
        // Without a main part the sub text is shown as the title and no subtitle is used
        val title = mainLocationDestinationText.ifEmpty { subLocationDestinationText }
        // For ", B" the main part is empty, giving title "B" and no subtitle; for "A, B" the title
        // is "A" and the subtitle "B".
        val subtitle = if (mainLocationDestinationText.isEmpty()) null else subLocationDestinationText
        return when (locationDestinationType) {
            LocationDestinationType.StartLocation -> {
                if (isRecentHistoryItem) {
                    LocationDestinationItem.RecentHistoryItem(locationDestinationType, title, subtitle, label, geocode)
                } else {
                    LocationDestinationItem.StartLocationItem(title, subtitle, label, geocode)
                }
            }

            LocationDestinationType.Destination -> {
                if (isRecentHistoryItem) {
                    LocationDestinationItem.RecentHistoryItem(locationDestinationType, title, subtitle, label, geocode)
                } else {
                    LocationDestinationItem.DestinationItem(title, subtitle, label, geocode)
                }
            }
        }
    }

    /**
     * Publishes a fresh list for one field, replacing earlier results; a null list publishes an
     * empty one. Saved matches are inserted at index 0, so they end up in reverse input order
     * ahead of the rest: results [g1, g2, g3] with g1 and g3 saved become [g3, g1, g2]. Matching
     * uses equality on ATGeocode.
     */
    private fun createAndSetLocationDestinationDisplayItems(
        locationDestinationType: LocationDestinationType,
        listOfATGeocodes: List<ATGeocode>?
    ) {
        val listOfItems = mutableListOf<LocationDestinationItem>()
        for (geocode in listOfATGeocodes ?: emptyList()) {
            // Results that are already saved are shown first as recent history items
            when (locationDestinationType) {
                LocationDestinationType.StartLocation -> {
                    if (cachedSavedLocations?.savedStartLocations?.contains(geocode) == true) {
                        try {
                            createLocationDisplayItem(true, locationDestinationType, geocode)?.let { item ->
                                listOfItems.add(0, item)
                            }
                        } catch (_: Exception) {
                        }
                    } else {
                        createLocationDisplayItem(false, locationDestinationType, geocode)?.let { item ->
                            listOfItems.add(item)
                        }
                    }
                }

                LocationDestinationType.Destination -> {
                    if (cachedSavedLocations?.savedDestinations?.contains(geocode) == true) {
                        try {
                            createLocationDisplayItem(true, locationDestinationType, geocode)?.let { item ->
                                listOfItems.add(0, item)
                            }
                        } catch (_: Exception) {
                        }
                    } else {
                        createLocationDisplayItem(false, locationDestinationType, geocode)?.let { item ->
                            listOfItems.add(item)
                        }
                    }
                }
            }
        }
        when (locationDestinationType) {
            LocationDestinationType.StartLocation -> startLocationSearchDisplayItems.value = listOfItems
            LocationDestinationType.Destination -> destinationSearchDisplayItems.value = listOfItems
        }
    }

    /**
     * Used for an empty query and for a search that failed or returned no body.
     */
    private fun removeLocationDestinationDisplayItems(locationDestinationType: LocationDestinationType) {
        when (locationDestinationType) {
            LocationDestinationType.StartLocation -> startLocationSearchDisplayItems.value = emptyList()
            LocationDestinationType.Destination -> destinationSearchDisplayItems.value = emptyList()
        }
    }

    /**
     * Text equal to the current search bar value is ignored, so no new search starts for it.
     */
    val searchStartLocationOnTextValueChanged: (String, Location?) -> Unit =
        { query: String, locationValue: Location? ->
            if (query != startLocationSearchBarTextState.textState.value) {
                updateStartLocationTextState(query)
                handleLocationDestinationBufferTimer(
                    LocationDestinationType.StartLocation,
                    query,
                    locationValue
                )
            }
        }

    val searchDestinationOnTextValueChanged: (String, Location?) -> Unit =
        { query: String, locationValue: Location? ->
            if (query != destinationSearchBarTextState.textState.value) {
                updateDestinationTextState(query)
                handleLocationDestinationBufferTimer(
                    LocationDestinationType.Destination,
                    query,
                    locationValue
                )
            }
        }


    /**
     * Search results per field, replaced as a whole on each search or clear.
     */
    val startLocationSearchDisplayItems: MutableState<List<LocationDestinationItem>> =
        mutableStateOf(emptyList())
    val destinationSearchDisplayItems: MutableState<List<LocationDestinationItem>> =
        mutableStateOf(emptyList())

    /**
     * History items per field, rebuilt from the DataStore on every emission.
     */
    var recentHistoryStartLocationItems: MutableState<List<LocationDestinationItem>> =
        mutableStateOf(emptyList())
    var recentHistoryDestinationItems: MutableState<List<LocationDestinationItem>> =
        mutableStateOf(emptyList())


    /**
     * Moves through Loading while a refresh runs, then HasGroups or NoGroups; the selected route's
     * index is kept inside HasGroups.
     */
    var routeGroupState: MutableState<RouteGroupState> = mutableStateOf(RouteGroupState.NoGroups)
    /**
     * Holds the route group whose cameras the camera sheet shows; it is updated before that sheet
     * is opened.
     */
    var tripPlannerViewCamerasState = TripPlannerViewCamerasState()


    /**
     * Null until the first onViewRehydration; replaced when the view comes back with a different
     * wrapper.
     */
    var mapViewWrapper: MutableState<MapViewWrapper?> = mutableStateOf(null)

    /**
     * Disabled while a hard refresh posts and builds routes, and enabled again on each outcome
     * handled here.
     */
    val tripPlannerRefreshButtonState = TripPlannerRefreshButtonState(mutableStateOf(false))

    /**
     * The first call records orientation and theme and loads the default scene. Later calls act
     * only when handed a wrapper not equal to the stored one: they store it and reload the scene,
     * which redraws cached routes and the selection. A call with the same wrapper changes nothing,
     * not even the stored orientation.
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
            initializeSetup(context, mapViewWrapper)
        } else {
            if (this.mapViewWrapper.value != mapViewWrapper) {
                this.orientation = newOrientation
                this.isDarkMode = isDarkMode
                this.mapViewWrapper.value = mapViewWrapper
                loadInitialMapSceneDueToRecreation(context)
            }
        }
    }

    fun changeBackdropScaffoldLayout(selectDestination: TripPlannerBackdropViewState) {
        backdropScreenViewState.value = selectDestination
    }

    /**
     * StartLocationItem and DestinationItem pick their field by class, while MyLocationItem and
     * RecentHistoryItem carry their own field type. Those other than MyLocationItem are written to
     * the DataStore history and put their text in the search bar; MyLocationItem clears the search
     * bar instead. Whatever the item, a hard refresh follows once both ends are set, also when an
     * earlier selection is replaced.
     */
    fun locationDestinationItemSelected(locationDestinationItem: LocationDestinationItem) {
        if (locationDestinationItem is LocationDestinationItem.StartLocationItem) {
            selectedStartLocation = locationDestinationItem
            baseStartLocationTextState.textState.value = locationDestinationItem.baseDisplayString
            updateStartLocationTextState(locationDestinationItem.baseDisplayString)
            updateSavedLocationsDatastore(
                locationDestinationItem = locationDestinationItem
            )
        } else if (locationDestinationItem is LocationDestinationItem.DestinationItem) {
            selectedDestination = locationDestinationItem
            baseDestinationTextState.textState.value = locationDestinationItem.baseDisplayString
            updateDestinationTextState(locationDestinationItem.baseDisplayString)
            updateSavedLocationsDatastore(
                locationDestinationItem = locationDestinationItem
            )
        } else if (locationDestinationItem is LocationDestinationItem.MyLocationItem) {
            when (locationDestinationItem.locationDestinationType) {
                LocationDestinationType.StartLocation -> {
                    selectedStartLocation = locationDestinationItem
                    baseStartLocationTextState.textState.value = locationDestinationItem.baseDisplayString
                    updateStartLocationTextState("")
                }

                LocationDestinationType.Destination -> {
                    selectedDestination = locationDestinationItem
                    baseDestinationTextState.textState.value = locationDestinationItem.baseDisplayString
                    updateDestinationTextState("")
                }

                else -> {
                    // do nothing
                }
            }
        } else if (locationDestinationItem is LocationDestinationItem.RecentHistoryItem) {
            when (locationDestinationItem.locationDestinationType) {
                LocationDestinationType.StartLocation -> {
                    selectedStartLocation = locationDestinationItem
                    baseStartLocationTextState.textState.value = locationDestinationItem.baseDisplayString
                    updateStartLocationTextState(locationDestinationItem.baseDisplayString)
                    updateSavedLocationsDatastore(
                        locationDestinationItem = locationDestinationItem
                    )
                }

                LocationDestinationType.Destination -> {
                    selectedDestination = locationDestinationItem
                    baseDestinationTextState.textState.value = locationDestinationItem.baseDisplayString
                    updateDestinationTextState(locationDestinationItem.baseDisplayString)
                    updateSavedLocationsDatastore(
                        locationDestinationItem = locationDestinationItem
                    )
                }

                else -> {
                    // do nothing
                }
            }
        }
        if (selectedStartLocation != null && selectedDestination != null) {
            performHardRefresh()
        }
    }

    /**
     * The running refresh is cancelled first, so its remaining steps do not run after the data is
     * wiped.
     */
    fun removeSelectedStartLocation() {
        refresherJob?.cancel()
        selectedStartLocation = null
        baseStartLocationTextState.textState.value = null
        wipeCachedDataForRoutes()
    }

    fun removeSelectedDestination() {
        refresherJob?.cancel()
        selectedDestination = null
        baseDestinationTextState.textState.value = null
        wipeCachedDataForRoutes()
    }

    /**
     * Order matters: removeAllItems walks cachedRouteViewData to take objects off the map, so it
     * must run before that list is nulled. The auto-refresh timer is also dropped, so no soft
     * update runs on wiped data.
     */
    private fun wipeCachedDataForRoutes() {
        nullifyAutoRefreshTimer()
        routeGroupState.value = RouteGroupState.NoGroups
        removeAllItems()
        selectedRouteItem = null
        postRouteResponse = null
        cachedRouteViewData = null
    }

    /**
     * Only RecentHistoryItem is handled. The DataStore write runs in the background; meanwhile the
     * item is removed at once, by equality, from both the history list and the current search
     * results of its field.
     */
    fun removeRecentHistoryItemFromCache(locationDestinationItem: LocationDestinationItem) {
        if (locationDestinationItem is LocationDestinationItem.RecentHistoryItem) {
            updateSavedLocationsDatastore(
                locationDestinationItem = locationDestinationItem,
                removeFromDataStore = true
            )
            when (locationDestinationItem.locationDestinationType) {
                LocationDestinationType.StartLocation -> {
                    recentHistoryStartLocationItems.value =
                        recentHistoryStartLocationItems.value.toMutableList().apply {
                            remove(locationDestinationItem)
                        }
                    startLocationSearchDisplayItems.value =
                        startLocationSearchDisplayItems.value.toMutableList().apply {
                            remove(locationDestinationItem)
                        }
                }

                LocationDestinationType.Destination -> {
                    recentHistoryDestinationItems.value =
                        recentHistoryDestinationItems.value.toMutableList().apply {
                            remove(locationDestinationItem)
                        }
                    destinationSearchDisplayItems.value =
                        destinationSearchDisplayItems.value.toMutableList().apply {
                            remove(locationDestinationItem)
                        }
                }

                else -> {
                    // do nothing
                }
            }
        }
    }


    /**
     * Builds history items on IO from cachedSavedLocations in stored order, skipping geocodes
     * without a label, then publishes both lists together on the main dispatcher.
     */
    private fun createRecentHistoryItems() {
        viewModelScope.launch(dispatcher.io) {
            val recentHistoryStartLocationItemList = mutableListOf<LocationDestinationItem>()
            val recentHistoryDestinationItemList = mutableListOf<LocationDestinationItem>()
            val cachedStartLocations =
                cachedSavedLocations?.savedStartLocations
            cachedStartLocations?.forEach { geocode ->
                createLocationDisplayItem(
                    isRecentHistoryItem = true,
                    locationDestinationType = LocationDestinationType.StartLocation,
                    geocode = geocode
                )?.let { locationDestinationItem ->
                    recentHistoryStartLocationItemList.add(locationDestinationItem)
                }
            }
            val cachedDestinations =
                cachedSavedLocations?.savedDestinations
            cachedDestinations?.forEach { geocode ->
                createLocationDisplayItem(
                    isRecentHistoryItem = true,
                    locationDestinationType = LocationDestinationType.Destination,
                    geocode = geocode
                )?.let { locationDestinationItem ->
                    recentHistoryDestinationItemList.add(locationDestinationItem)
                }
            }
            withContext(dispatcher.main) {
                recentHistoryStartLocationItems.value = recentHistoryStartLocationItemList
                recentHistoryDestinationItems.value = recentHistoryDestinationItemList
            }
        }
    }

    /**
     * collectLatest abandons the handling of an older value when a newer one arrives; each value
     * updates the cache on main and starts a rebuild of the history items.
     */
    private fun collectSavedLocationsFlowFromDatastore() {
        viewModelScope.launch(dispatcher.io) {
            dataStore.data.collectLatest { savedLocations: SavedLocations ->
                withContext(dispatcher.main) {
                    cachedSavedLocations = savedLocations
                    createRecentHistoryItems()
                }
            }
        }
    }

    /**
     * The changed list is built from the value handed to updateData. An item with no geocode,
     * such as a MyLocationItem, leaves the store untouched.
     */
    private fun updateSavedLocationsDatastore(
        locationDestinationItem: LocationDestinationItem,
        removeFromDataStore: Boolean = false
    ) {
        // Runs on IO, so the caller returns before the store changes.
        viewModelScope.launch(dispatcher.io) {
            val currentSavedLocations = cachedSavedLocations ?: dataStore.data.first()
            var newGeocodeItem: ATGeocode? = null
            when (locationDestinationItem) {
                is LocationDestinationItem.DestinationItem -> {
                    newGeocodeItem = locationDestinationItem.geocode
                }

                is LocationDestinationItem.RecentHistoryItem -> {
                    newGeocodeItem = locationDestinationItem.geocode
                }

                is LocationDestinationItem.StartLocationItem -> {
                    newGeocodeItem = locationDestinationItem.geocode
                }

                else -> {
                    // do nothing, this could be a MyLocationItem
                }
            }
            if (newGeocodeItem != null) {
                when (locationDestinationItem.locationDestinationType) {
                    LocationDestinationType.StartLocation -> dataStore.updateData { savedLocations ->
                        val copiedMutableSavedLocationList = (
                                savedLocations.savedStartLocations?.toMutableList()
                                    ?: mutableListOf()
                                )
                        // Removal drops only the first equal geocode, while adding moves it to the
                        // front; an exception during removal stores an empty list.
                        val listOfSavedLocations: List<ATGeocode> =
                            if (removeFromDataStore) {
                                try {
                                    copiedMutableSavedLocationList.apply {
                                        remove(newGeocodeItem)
                                    }
                                } catch (_: Exception) {
                                    emptyList()
                                }
                            } else {
                                createNewSavedLocationsDatastoreList(
                                    copiedMutableSavedLocationList,
                                    newGeocodeItem
                                )
                            }
                        savedLocations.copySavedLocations(
                            listOfStartLocations = listOfSavedLocations,
                            listOfDestinations = null,
                        )
                    }

                    LocationDestinationType.Destination -> dataStore.updateData { savedLocations ->
                        val copiedMutableSavedLocationList = (
                                savedLocations.savedDestinations?.toMutableList()
                                    ?: mutableListOf()
                                )
                        val listOfSavedLocations = if (removeFromDataStore) {
                            try {
                                copiedMutableSavedLocationList.apply {
                                    remove(newGeocodeItem)
                                }
                            } catch (_: Exception) {
                                emptyList()
                            }
                        } else {
                            createNewSavedLocationsDatastoreList(
                                copiedMutableSavedLocationList,
                                newGeocodeItem
                            )
                        }
                        savedLocations.copySavedLocations(
                            listOfStartLocations = null,
                            listOfDestinations = listOfSavedLocations,
                        )
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * Keeps a most-recent-first list capped at SavedLocations.MAX_SAVED_LOCATIONS. An existing
     * equal geocode moves to the front; a new one first evicts the last entry when the list is
     * full. If the cap were 3, [a, b, c] plus b gives [b, a, c] and plus d gives [d, a, b]. Any
     * exception returns an empty list, which then replaces the stored list.
     */
    private fun createNewSavedLocationsDatastoreList(
        copiedMutableSavedLocationList: MutableList<ATGeocode>,
        newGeocodeItem: ATGeocode
    ): List<ATGeocode> {
        var indexLocation: Int = -1
        return try {
            try {
                indexLocation = copiedMutableSavedLocationList.indexOf(newGeocodeItem)
            } catch (_: Exception) {
            }
            if (indexLocation >= 0) {
                copiedMutableSavedLocationList.removeAt(indexLocation)
            } else {
                if (copiedMutableSavedLocationList.isNotEmpty() &&
                    copiedMutableSavedLocationList.size >= SavedLocations.MAX_SAVED_LOCATIONS
                ) {
                    copiedMutableSavedLocationList.removeLast()
                }
            }
            copiedMutableSavedLocationList.add(0, newGeocodeItem)
            return copiedMutableSavedLocationList.toList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Wraps CountDownTimer in lambdas; the tick callback is optional and the finish callback is
     * required.
     */
    private fun newCountDownTimer(
        totalTime: Long,
        countDownInterval: Long,
        onTick: (() -> Unit)? = null,
        onFinishedListener: () -> Unit
    ): CountDownTimer {
        return object : CountDownTimer(totalTime, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                onTick?.invoke()
            }

            override fun onFinish() {
                onFinishedListener()
            }
        }
    }

    /**
     * The current location, when known, is sent with the query, and the first argument is always
     * null. A failure or a null body clears the field's results; otherwise the results replace
     * them.
     */
    private suspend fun getLocationData(
        locationDestinationType: LocationDestinationType,
        query: String,
        locationValue: Location?
    ) {
        val locationDataApiResponse = try {
            repository.getLocations(
                null,
                query,
                locationValue?.latitude,
                locationValue?.longitude
            )
        } catch (_: Throwable) {
            null
        }
        val geocodeList = locationDataApiResponse?.body
        if (geocodeList == null) {
            removeLocationDestinationDisplayItems(locationDestinationType)
        } else {
            createAndSetLocationDestinationDisplayItems(
                locationDestinationType,
                geocodeList
            )
        }
    }

    /**
     * Reuses the cached routes and the last post response instead of posting a new route request.
     * Only traffic events are taken off the map here; the route lines stay drawn while the new
     * data is built.
     */
    private suspend fun performRouteSoftUpdate() {
        // Captured before Loading is set, so the earlier group state and sheet can be handed to
        // applyFullRouteResult.
        val previousGroupState = routeGroupState.value
        val previousBottomSheetContentState = bottomSheetContentState.value
        withContext(Dispatchers.Main) {
            removeTrafficEventsFromMap()
            routeGroupState.value = RouteGroupState.Loading
        }
        // Only bundles whose object holds a route add to the list.
        val listOfCacheableTripPlannerRoutes = mutableListOf<CacheableTripPlannerRoute>()
        for (routeViewData in cachedRouteViewData ?: emptyList()) {
            routeViewData.routeScreenObject?.route?.let { routeScreenRouteViewBundle: CacheableTripPlannerRoute ->
                listOfCacheableTripPlannerRoutes.add(routeScreenRouteViewBundle)
            }
        }
        // The last post response is paired with the cached route list and no decoded features, so
        // route creation starts from routes already built.
        val cacheableTripPlannerRoutes = postRouteResponse?.let { algoApiResponse ->
            CacheableTripPlannerRoutes(
                algoApiResponse = algoApiResponse,
                decodedFeatureCollection = null,
                listOfCacheableTripPlannerRoute = listOfCacheableTripPlannerRoutes
            )
        }
        if (cacheableTripPlannerRoutes != null) {
            // The new events and cameras replace the cached ones, the previous group and camera
            // sheet are restored, and the 20 s timer starts again.
            startRouteCreation(cacheableTripPlannerRoutes) { fullRouteRequestResult ->
                applyFullRouteResult(
                    fullRouteRequestResult,
                    previousGroupState,
                    previousBottomSheetContentState
                )
            }
        }

    }

    /**
     * Clears the map, shows Loading and disables refresh on the main thread, then resolves both
     * ends to coordinates; a MyLocationItem becomes the last known device location. Without both
     * coordinates it returns to NoGroups at once. Success handling runs inside this suspension on
     * IO, while failure handling is launched separately in viewModelScope, so this function can
     * return before it runs.
     */
    private suspend fun performRouteUpdate() {
        withContext(Dispatchers.Main) {
            removeAllItems()
            routeGroupState.value = RouteGroupState.Loading
            tripPlannerRefreshButtonState.isEnabled.value = false
        }
        // Any exception while resolving gives null, which then stops the request.
        val startLocation = try {
            selectedStartLocation?.let { locationDestinationItem ->
                when (locationDestinationItem) {
                    is LocationDestinationItem.DestinationItem -> {
                        locationDestinationItem.geocode.location
                    }

                    is LocationDestinationItem.RecentHistoryItem -> {
                        locationDestinationItem.geocode.location
                    }

                    is LocationDestinationItem.StartLocationItem -> {
                        locationDestinationItem.geocode.location
                    }

                    else -> {
                        // this would be the MyLocationItem
                        lastLocation?.let { lastLocation ->
                            ATCoordinate(
                                latitude = lastLocation.latitude,
                                longitude = lastLocation.longitude
                            )
                        }
                    }
                }
            }
        } catch (_: Exception) {
            null
        }
        val endLocation = try {
            selectedDestination?.let { locationDestinationItem ->
                when (locationDestinationItem) {
                    is LocationDestinationItem.DestinationItem -> {
                        locationDestinationItem.geocode.location
                    }

                    is LocationDestinationItem.RecentHistoryItem -> {
                        locationDestinationItem.geocode.location
                    }

                    is LocationDestinationItem.StartLocationItem -> {
                        locationDestinationItem.geocode.location
                    }

                    else -> {
                        // this would be the MyLocationItem
                        lastLocation?.let { lastLocation ->
                            ATCoordinate(
                                latitude = lastLocation.latitude,
                                longitude = lastLocation.longitude
                            )
                        }
                    }
                }
            }
        } catch (_: Exception) {
            null
        }
        val routeRequest = getATRouteRequest(
            selectedStartLocation = startLocation,
            selectedDestination = endLocation
        )
        if (routeRequest == null) {
            routeGroupState.value = RouteGroupState.NoGroups
            tripPlannerRefreshButtonState.isEnabled.value = true
            return
        }
        postRoute(
            routeRequest,
            onSuccess = { cacheableTripPlannerRoutes: CacheableTripPlannerRoutes ->
                withContext(dispatcher.io) {
                    processPostRoutesSuccessResult(cacheableTripPlannerRoutes = cacheableTripPlannerRoutes)
                }
            },
            onFailure = {
                viewModelScope.launch(dispatcher.io) {
                    processPostRoutesSuccessResult(cacheableTripPlannerRoutes = null)
                }
            }
        )
    }

    /**
     * A null argument means the request failed. In that case postRouteResponse is cleared, the
     * group state returns to NoGroups and the refresh button is re-enabled.
     */
    private suspend fun processPostRoutesSuccessResult(
        cacheableTripPlannerRoutes: CacheableTripPlannerRoutes? = null
    ) {
        postRouteResponse = cacheableTripPlannerRoutes?.algoApiResponse
        if (cacheableTripPlannerRoutes == null) {
            routeGroupState.value = RouteGroupState.NoGroups
            tripPlannerRefreshButtonState.isEnabled.value = true
        } else {
            // For a non-null result with routes: event image bundles are built only when valid
            // events exist, event and route bundles are created and cached, routes are drawn,
            // groups are built and the first route is selected, which draws its events and zooms.
            startRouteCreation(cacheableTripPlannerRoutes = cacheableTripPlannerRoutes) { fullRouteRequestResult: FullRouteRequestResult? ->
                if (fullRouteRequestResult != null) {
                    if (fullRouteRequestResult.doRoutesExist()) {
                        val hereImageAndImageResourceBundleList =
                            if (fullRouteRequestResult.containsValidTrafficEvents()) {
                                getAllPossibleEventTypeImageBundles()
                            } else {
                                emptyList()
                            }
                        val trafficEventViewBundles =
                            routeViewDataCreator.createTrafficViewData(
                                cacheableTripPlannerTrafficEvents = fullRouteRequestResult.listOfCacheableTripPlannerTrafficEvents,
                                possibleImageDrawables = hereImageAndImageResourceBundleList
                            )

                        cachedRouteViewData = routeViewDataCreator.createRouteViewData(
                            cacheableTripPlannerRoute = fullRouteRequestResult.cacheableTripPlannerRoutes.listOfCacheableTripPlannerRoute,
                            trafficViewBundle = trafficEventViewBundles,
                            cameras = fullRouteRequestResult.listOfCacheableTripPlannerCameras
                        )
                        drawRoutesOnMap()
                        updateRouteGroupInitialState()
                        selectInitialRoute()
                    }
                }
                // A null result or one without routes leaves Loading in place, and here it becomes
                // NoGroups; once groups exist the state is HasGroups and is kept.
                if (routeGroupState.value is RouteGroupState.Loading) {
                    routeGroupState.value = RouteGroupState.NoGroups
                }
                tripPlannerRefreshButtonState.isEnabled.value = true
            }
        }
    }

    /**
     * first() throws on an empty list; that is caught, so an empty list selects nothing.
     */
    private fun selectInitialRoute() {
        val initialRoute = try {
            cachedRouteViewData?.first()
        } catch (_: Exception) {
            null
        }
        if (initialRoute != null) {
            selectRoute(initialRoute)
        }
    }

    /**
     * Groups are built in cachedRouteViewData order, so each group's index equals its route's
     * index there; an empty or null list gives NoGroups.
     */
    internal fun updateRouteGroupInitialState(clickedIndex: Int? = null) {
        val listOfGroups = mutableListOf<RouteGroup>()
        cachedRouteViewData?.forEachIndexed { index: Int, linkedRouteViewData: RouteScreenViewBundle<RouteScreenRouteViewBundle> ->
            listOfGroups.add(
                RouteGroup.build(
                    index = index,
                    linkedRouteViewData = linkedRouteViewData
                )
            )
        }
        routeGroupState.value = if (listOfGroups.isNotEmpty()) {
            RouteGroupState.HasGroups(
                listOfGroups = listOfGroups,
                clickedGroupIndex = clickedIndex
            )
        } else {
            RouteGroupState.NoGroups
        }
    }

    /**
     * Goes through selectRoute, the same path as tapping the route line on the map.
     */
    fun clickedRouteGroup(routeGroup: RouteGroup) {
        selectRoute(routeGroup.linkedRouteViewData)
    }

    /**
     * The camera state is updated before the layout changes, so the sheet opens with the new
     * group; a null group is passed on as is.
     */
    fun clickedRouteGroupViewCameras(routeGroup: RouteGroup?) {
        tripPlannerViewCamerasState.updateRouteGroup(routeGroup)
        changeBottomSheetLayout(
            newLayout = TripPlannerScreenBottomSheetLayouts.RouteViewCameras(
                tripPlannerViewCamerasState
            )
        )
    }
    fun changeBottomSheetLayout(newLayout: TripPlannerScreenBottomSheetLayouts) {
        bottomSheetContentState.value = newLayout
    }

    /**
     * Only the first wrapper is kept; when one is already stored, nothing happens.
     */
    private fun initializeSetup(
        context: Context,
        mapViewWrapper: MapViewWrapper
    ) {
        if (this.mapViewWrapper.value == null) {
            this.mapViewWrapper.value = mapViewWrapper
            loadInitialMapScene(context)
        }
    }

    /**
     * Centres on the Alabama region at that region's zoom only when the scene loads without error;
     * on an error no centring happens.
     */
    private fun loadInitialMapScene(context: Context) {
        mapViewWrapper.value?.reloadPreviousMapScene(
            mapScheme = SelectableMapType.Default.mapScheme(context),
            isTrafficDisplayed = true
        ) { error ->
            if (error == null) {
                mapViewWrapper.value?.changeMapCenter(
                    geoCoordinate = MapRegion.ALABAMA.GeoCoordinate(),
                    zoomLevel = MapRegion.ALABAMA.zoom
                )
            }
        }
    }

    /**
     * After the scene reloads, cached routes are drawn, then the selected route's events and a
     * zoom to all routes, then a zoom to the selected event if there is one. The event zoom comes
     * last, so it wins when both apply. The two selection steps are wrapped separately, so a
     * failure in one does not skip the other.
     */
    private fun loadInitialMapSceneDueToRecreation(context: Context) {
        mapViewWrapper.value?.reloadPreviousMapScene(
            mapScheme = SelectableMapType.Default.mapScheme(context),
            isTrafficDisplayed = true
        ) { error ->
            if (error == null) {
                drawRoutesOnMap()
                try {
                    selectedRouteItem?.let { selectedRouteView: RouteScreenViewBundle<RouteScreenRouteViewBundle> ->
                        (selectedRouteView.routeScreenObject as? RouteScreenRouteViewBundle)?.let { routeScreenRouteViewBundle: RouteScreenRouteViewBundle ->
                            drawTrafficEventsOnMap(routeScreenRouteViewBundle.trafficEventBundle)
                        }
                        zoomToRouteBoundingBox()
                    }
                } catch (_: Exception) {
                }
                try {
                    selectedTrafficItem?.localGeoJsonTypeToHEREMapObject?.let { hereMapObject ->
                        zoomToMapObjectBoundingBox(localGeoJsonTypeToHEREMapObject = hereMapObject)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * One bundle per event marker resource, in list order. Each drawable becomes a bitmap scaled
     * to a square of the wrapper's marker size, or 21 dp in pixels without a wrapper; a null
     * resource or a drawable that cannot be loaded gives a null image. Scaling is done without
     * filtering.
     */
    internal fun getAllPossibleEventTypeImageBundles(): List<HereImageAndImageResourceBundle> {
        val mapMarkerSize =
            mapViewWrapper.value?.hereMapMarkerSize(context = app.applicationContext) ?: 21.dpToPx(
                context = app.applicationContext
            )
        return ATEventType.listOfAllHereMapMarkerResourcesForEventType.map { imageResourceId ->
            HereImageAndImageResourceBundle(
                drawableResource = imageResourceId,
                image = imageResourceId?.let { resourceId ->
                    AppCompatResources.getDrawable(
                        app.applicationContext,
                        resourceId
                    )?.toBitmap()
                }?.let { bitmap ->
                    MapImageFactory.fromBitmap(
                        Bitmap.createScaledBitmap(
                            bitmap,
                            mapMarkerSize,
                            mapMarkerSize,
                            false
                        )
                    )
                }
            )
        }
    }

    /**
     * Handles the hit first, then returns true for any object other than a polyline and false for
     * a polyline or a miss; a tapped event marker returns true, a tapped route line false.
     */
    fun clickedMap(
        pickMapItemsResult: PickMapItemsResult,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ): Boolean {
        mapViewWrapper.value?.getClickedMapObject(pickMapItemsResult)?.let { localMapObject ->
            clickedMapObject(localMapObject, onClickCameraEvent)
            return localMapObject !is LocalMapObject.LocalPolyline
        }
        return false
    }

    /**
     * Walks the route bundles in order, checking each route's own map object before that route's
     * events; the first match wins, and null means the object belongs to no cached route.
     */
    private fun locateCorrectViewData(localMapObject: LocalMapObject): RouteScreenViewBundle<*>? {
        for (mapObjectViewData in (cachedRouteViewData ?: emptyList())) {
            if (mapObjectViewData.localGeoJsonTypeToHEREMapObject?.contains(localMapObject) == true) {
                return mapObjectViewData
            }
            (mapObjectViewData.routeScreenObject as? RouteScreenRouteViewBundle)?.trafficEventBundle?.forEach { trafficEventData: RouteScreenViewBundle<CacheableTripPlannerTrafficEvent> ->
                if (trafficEventData.localGeoJsonTypeToHEREMapObject?.contains(localMapObject) == true) {
                    return trafficEventData
                }
            }
        }
        return null
    }

    fun clickedMapObject(
        mapObject: LocalMapObject,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {
        (locateCorrectViewData(mapObject))?.let { routeViewBundle ->
            clickedMapObjectImpl(
                viewData = routeViewBundle,
                onClickCameraEvent = onClickCameraEvent
            )
        }
    }

    private fun clickedMapObjectImpl(
        viewData: RouteScreenViewBundle<*>,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {
        when (viewData.routeScreenObject) {
            /**
             * We clicked on a route.
             */
            is RouteScreenRouteViewBundle -> {
                selectRoute(viewData)
            }

            /**
             * We clicked on a traffic event.
             */
            is CacheableTripPlannerTrafficEvent -> {
                // The cast is unchecked; selectTrafficEvent checks the object type again before
                // using it.
                selectTrafficEvent(
                    viewData as RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>,
                    onClickCameraEvent
                )
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * The auto-refresh timer calls this when it finishes. With a profile and no refresh running,
     * it launches a soft update on IO and stores it as refresherJob. If a refresh is running, the
     * timer is dropped, so auto refreshing stops until the next hard refresh creates a new one.
     * Without a profile it marks the map as waiting and shows Loading.
     */
    fun performAutoRefresh() {
        if (algoProfile != null) {
            if (canAutoRefresh()) {
                refresherJob = viewModelScope.launch {
                    withContext(Dispatchers.IO) {
                        performRouteSoftUpdate()
                    }
                }
            } else {
                nullifyAutoRefreshTimer()
            }
        } else {
            mapWaitingOnAlgoProfile = true
            routeGroupState.value = RouteGroupState.Loading
        }
    }

    /**
     * Any running refresh is cancelled before the new one starts. A successful response is handled
     * within refresherJob, so cancelling it also stops that handling, and the new auto-refresh
     * timer starts once that handling has finished.
     */
    fun performHardRefresh() {
        if (algoProfile != null) {
            if (selectedStartLocation != null && selectedDestination != null) {
                refresherJob?.cancel()
                refresherJob = viewModelScope.launch {
                    wipeCachedDataForRoutes()
                    performRouteUpdate()
                    // The timer is created fresh each time, since wipeCachedDataForRoutes nulled
                    // the previous one.
                    createAutoRefreshTimer()
                    startAutoRefreshTimer()
                }
            }
        } else {
            // Both ends need not be set here; updateAlgoProfileInformation checks them before
            // resuming.
            mapWaitingOnAlgoProfile = true
            routeGroupState.value = RouteGroupState.Loading
        }
    }

    /**
     * Ignores bundles that are not routes. Deselecting first restyles the old route, clears the
     * selected event and removes all drawn events, so only the new route's events remain. The
     * group index comes from indexOf, which is -1 when the bundle is not cached. The zoom fits all
     * cached routes, not only this one.
     */
    internal fun selectRoute(route: RouteScreenViewBundle<*>) {
        if (route.routeScreenObject is RouteScreenRouteViewBundle) {
            route as RouteScreenViewBundle<RouteScreenRouteViewBundle>
            deselectRoute()
            selectedRouteItem = route
            route.localGeoJsonTypeToHEREMapObject?.applySelectedStyle()
            drawTrafficEventsOnMap(listOfTrafficEventViewBundles = route.routeScreenObject.trafficEventBundle)
            updateRouteGroupStateWithNewlySelectedRoute(
                index = cachedRouteViewData?.indexOf(route)
            )
            zoomToRouteBoundingBox()
        }
    }

    /**
     * Keeps the existing groups and changes only the clicked index; without groups the state
     * becomes NoGroups.
     */
    private fun updateRouteGroupStateWithNewlySelectedRoute(
        index: Int?
    ) {
        val currentState = routeGroupState.value
        routeGroupState.value = if (currentState is RouteGroupState.HasGroups) {
            RouteGroupState.HasGroups(
                listOfGroups = currentState.listOfGroups,
                clickedGroupIndex = index
            )
        } else {
            RouteGroupState.NoGroups
        }

    }

    /**
     * The old route is restyled before its reference is cleared, since that reference is the only
     * handle to the styled object.
     */
    private fun deselectRoute() {
        selectedRouteItem?.localGeoJsonTypeToHEREMapObject?.applyUnselectedStyle()
        selectedRouteItem = null
        deselectTrafficEvent()
        removeTrafficEventsFromMap()
    }

    /**
     * Ignores bundles that are not events. The sheet gets the event's map layer, Roadwork when the
     * event or its type is missing, a loader for nearby cameras and a handler for videoboard taps;
     * then the map zooms to the event.
     */
    private fun selectTrafficEvent(
        trafficEvent: RouteScreenViewBundle<*>, onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {
        if (trafficEvent.routeScreenObject is CacheableTripPlannerTrafficEvent) {
            deselectTrafficEvent()
            trafficEvent as RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>
            selectedTrafficItem = trafficEvent
            trafficEvent.localGeoJsonTypeToHEREMapObject?.applySelectedStyle()
            changeBottomSheetLayout(
                newLayout = TripPlannerScreenBottomSheetLayouts.TrafficEvent(
                    trafficEvent.routeScreenObject.atTrafficEvent?.type?.mapToMapLayer() ?: MapLayer.Roadwork,
                    trafficEvent.routeScreenObject.atTrafficEvent,
                    this::getTrafficEventNearbyCameras,
                    VideoboardClickHandler(onClickCameraEvent)
                )
            )
            trafficEvent.localGeoJsonTypeToHEREMapObject?.let { hereMapObject ->
                zoomToMapObjectBoundingBox(localGeoJsonTypeToHEREMapObject = hereMapObject)
            }
        }
    }

    /**
     * Closes the sheet only when it shows a traffic event, so another layout such as the camera
     * list stays open.
     */
    private fun deselectTrafficEvent() {
        selectedTrafficItem?.localGeoJsonTypeToHEREMapObject?.applyUnselectedStyle()
        selectedTrafficItem = null
        if (bottomSheetContentState.value is TripPlannerScreenBottomSheetLayouts.TrafficEvent) {
            changeBottomSheetLayout(newLayout = TripPlannerScreenBottomSheetLayouts.None)
        }
    }

    /**
     * This and the other drawing and removal helpers do nothing while the map view is not valid.
     */
    internal fun drawRoutesOnMap() {
        if (mapViewWrapper.value?.isMapViewValid() == true) {
            for (mapObjectViewData in (cachedRouteViewData ?: emptyList())) {
                mapObjectViewData.localGeoJsonTypeToHEREMapObject?.addToMap(
                    mapView = mapViewWrapper.value?.mapView
                )
            }
        }
    }

    /**
     * Adds every route's event markers, unlike drawTrafficEventsOnMap, which adds a single list.
     */
    private fun drawAllTrafficEventsOnMap() {
        if (mapViewWrapper.value?.isMapViewValid() == true) {
            for (mapObjectViewData in (cachedRouteViewData ?: emptyList())) {
                (mapObjectViewData.routeScreenObject as? RouteScreenRouteViewBundle)?.trafficEventBundle?.forEach { trafficEventData: RouteScreenViewBundle<CacheableTripPlannerTrafficEvent> ->
                    trafficEventData.localGeoJsonTypeToHEREMapObject?.addToMap(
                        mapView = mapViewWrapper.value?.mapView
                    )
                }
            }
        }
    }

    private fun drawTrafficEventsOnMap(listOfTrafficEventViewBundles: List<RouteScreenViewBundle<CacheableTripPlannerTrafficEvent>>) {
        if (mapViewWrapper.value?.isMapViewValid() == true) {
            for (trafficEvent in listOfTrafficEventViewBundles) {
                trafficEvent.localGeoJsonTypeToHEREMapObject?.addToMap(
                    mapView = mapViewWrapper.value?.mapView
                )
            }
        }
    }
    internal fun removeRoutesFromMap() {
        if (mapViewWrapper.value?.isMapViewValid() == true) {
            for (mapObjectViewData in (cachedRouteViewData ?: emptyList())) {
                mapObjectViewData.localGeoJsonTypeToHEREMapObject?.removeFromMap(
                    mapView = mapViewWrapper.value?.mapView
                )
            }
        }
    }

    /**
     * Removes the events of every cached route, whichever route's events were drawn.
     */
    private fun removeTrafficEventsFromMap() {
        if (mapViewWrapper.value?.isMapViewValid() == true) {
            for (mapObjectViewData in (cachedRouteViewData ?: emptyList())) {
                (mapObjectViewData.routeScreenObject as? RouteScreenRouteViewBundle)?.trafficEventBundle?.forEach { trafficEventData: RouteScreenViewBundle<CacheableTripPlannerTrafficEvent> ->
                    trafficEventData.localGeoJsonTypeToHEREMapObject?.removeFromMap(
                        mapView = mapViewWrapper.value?.mapView
                    )
                }
            }
        }
    }

    /**
     * Events come off before routes; both walk cachedRouteViewData, which must still be set.
     */
    private fun removeAllItems() {
        removeTrafficEventsFromMap()
        removeRoutesFromMap()
    }

    /**
     * Fits every cached route, selected or not, into a rectangle that starts at (padding, bar
     * height); nothing happens without coordinates or without a map view.
     */
    private fun zoomToRouteBoundingBox() {
        val allGeoCordinatesOfRoutes = mutableListOf<GeoCoordinates>()
        cachedRouteViewData?.forEach { viewData ->
            val routeGeoCoordinates = viewData?.localGeoJsonTypeToHEREMapObject?.getListOfGeoCoordinates()
            if (routeGeoCoordinates?.isNotEmpty() == true) {
                allGeoCordinatesOfRoutes.addAll(routeGeoCoordinates)
            }
        }
        val mapHeight: Float? = mapViewWrapper.value?.mapView?.height?.toFloat()
        val mapWidth: Float? = mapViewWrapper.value?.mapView?.width?.toFloat()
        if (allGeoCordinatesOfRoutes.isNotEmpty() && mapHeight != null && mapWidth != null) {
            val heightOfLocationDestinationBarInPixels =
                offsetsForTripPlannerMapObjectCenterViewRectangle.heightOfLocationDestinationBarInPixels
            val padding = offsetsForTripPlannerMapObjectCenterViewRectangle.paddingInPixels
            // A map 1080 wide with padding 32 gives 1016; if twice the padding reaches the width,
            // the full width is used.
            val adjustedWidth = try {
                val temporaryWidth = mapWidth - (padding * 2)
                if (temporaryWidth > 0) {
                    temporaryWidth
                } else {
                    mapWidth
                }
            } catch (_: Exception) {
                mapWidth
            }
            // With map height 2000, bar 200 and padding 32, half is 1000 and the result is 768, so
            // the rectangle ends at 968. With half at 220, above the bar but below bar plus
            // padding, it is 20. With half at 150, or exactly 232, half itself is kept. A result
            // of 0 or less falls back to the full height.
            val adjustedHeight = try {
                var temporaryHeight: Float = mapHeight / 2
                temporaryHeight = if (mapHeight / 2 > (heightOfLocationDestinationBarInPixels + padding)
                ) {
                    (mapHeight / 2) - (heightOfLocationDestinationBarInPixels + padding)
                } else if ((mapHeight / 2) < (heightOfLocationDestinationBarInPixels + padding) &&
                    (mapHeight / 2) > heightOfLocationDestinationBarInPixels
                ) {
                    (mapHeight / 2) - heightOfLocationDestinationBarInPixels
                } else {
                    temporaryHeight
                }
                if (temporaryHeight > 0) {
                    temporaryHeight
                } else {
                    mapHeight
                }
            } catch (_: Exception) {
                mapHeight
            }
            mapViewWrapper.value?.zoomToListOfGeoCoordinates(
                viewRectangleStartingOffset = Offset(
                    x = padding.toFloat(),
                    y = heightOfLocationDestinationBarInPixels.toFloat()
                ),
                viewRectangleSize = Size(adjustedWidth, adjustedHeight),
                listOfGeoCoordinates = allGeoCordinatesOfRoutes,
                animateBy = MapViewWrapper.Companion.AnimateStyle.Linear()
            )
        }
    }

    /**
     * Same rectangle rules as zoomToRouteBoundingBox, applied to one map object's coordinates;
     * nothing happens for an object without coordinates or without a map view.
     */
    private fun zoomToMapObjectBoundingBox(localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject) {
        val mapHeight: Float? = mapViewWrapper.value?.mapView?.height?.toFloat()
        val mapWidth: Float? = mapViewWrapper.value?.mapView?.width?.toFloat()
        if (localGeoJsonTypeToHEREMapObject.getListOfGeoCoordinates().isNotEmpty() && mapHeight != null && mapWidth != null) {
            val heightOfLocationDestinationBarInPixels =
                offsetsForTripPlannerMapObjectCenterViewRectangle.heightOfLocationDestinationBarInPixels
            val padding = offsetsForTripPlannerMapObjectCenterViewRectangle.paddingInPixels
            val adjustedWidth = try {
                val temporaryWidth = mapWidth - (padding * 2)
                if (temporaryWidth > 0) {
                    temporaryWidth
                } else {
                    mapWidth
                }
            } catch (_: Exception) {
                mapWidth
            }
            val adjustedHeight = try {
                var temporaryHeight: Float = mapHeight / 2
                temporaryHeight = if (mapHeight / 2 > (heightOfLocationDestinationBarInPixels + padding)
                ) {
                    (mapHeight / 2) - (heightOfLocationDestinationBarInPixels + padding)
                } else if ((mapHeight / 2) < (heightOfLocationDestinationBarInPixels + padding) &&
                    (mapHeight / 2) > heightOfLocationDestinationBarInPixels
                ) {
                    (mapHeight / 2) - heightOfLocationDestinationBarInPixels
                } else {
                    temporaryHeight
                }
                if (temporaryHeight > 0) {
                    temporaryHeight
                } else {
                    mapHeight
                }
            } catch (_: Exception) {
                mapHeight
            }
            mapViewWrapper.value?.zoomToListOfGeoCoordinates(
                viewRectangleStartingOffset = Offset(
                    x = padding.toFloat(),
                    y = heightOfLocationDestinationBarInPixels.toFloat()
                ),
                viewRectangleSize = Size(adjustedWidth, adjustedHeight),
                listOfGeoCoordinates = localGeoJsonTypeToHEREMapObject.getListOfGeoCoordinates(),
                animateBy = MapViewWrapper.Companion.AnimateStyle.Linear()
            )
        }
    }

    /**
     * Handed to the traffic event sheet as a function reference; any failure or missing body gives
     * null.
     */
    private suspend fun getTrafficEventNearbyCameras(id: Long): ATVideoboard? {
        val atVideoBoardResponse = try {
            repository.getTrafficEventsVideoboard(
                id = id
            )
        } catch (_: Throwable) {
            null
        }
        return atVideoBoardResponse?.body
    }

    /**
     * Collection starts as soon as the view model exists, so the history can fill before the first
     * search.
     */
    init {
        collectSavedLocationsFlowFromDatastore()
    }
}
