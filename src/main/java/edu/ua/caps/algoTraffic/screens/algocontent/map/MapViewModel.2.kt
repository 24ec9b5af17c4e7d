package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.ferry.ATFerryLanding
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.ATTravelerInformationSystem
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.OffsetsForMapObjectCenterViewRectangle
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchMapScreenState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the map screen state. The lateinit fields must be assigned before any method that reads
 * them runs, or that method throws UninitializedPropertyAccessException.
 */
class MapViewModel(
    private val dispatcher: DispatcherProvider,
) : ViewModel() {

    /**
     * When null, toggling a layer only changes its UI state.
     * */
    var algoProfile: AlgoProfile? = null

    /**
     * Any function that needs to interact with the map. Each main entry function added should check
     * to ensure this variable is even non-null.
     * */
    private var mapViewWrapper: MutableState<MapViewWrapper?> = mutableStateOf(null)

    /**
     * Used in [performSearchSort]. Will and should cancel if a new request comes in before
     * the last one is done.
     */
    private var sortJob: Job? = null

    /**
     * Because the top bar takes up a specific amount of pixels, when zooming to an object, we
     * have to create a new center.
     * */
    private lateinit var offsetsForMapObjectCenterViewRectangle: OffsetsForMapObjectCenterViewRectangle

    /**
     * This should contain all different layer options that can be on the map
     * */
    private lateinit var layers: Array<MapLayer>

    private lateinit var errorSheetText: String

    private lateinit var searchableViewState: MutableState<SearchMapScreenState>

    /**
     * Use [changeBottomSheetLayout] to change the content.
     * */
    private lateinit var bottomSheetContentState: MutableState<MapScreenBottomSheetLayouts>

    private lateinit var layerJobs: MutableMap<MapLayer, Job>

    /**
     * Contains all layers that are active at a time
     * */
    private lateinit var selectedMapLayers: SnapshotStateMap<MapLayer, Boolean>

    /**
     * Contains all map related data keyed by layer. Accessed frequently through the search
     * related requests.
     * */
    private val cachedMapScreenData = ConcurrentHashMap<MapLayer, List<MapScreenViewData>>()


    /**
     * Order matters here: zoom and select come first, then the sheet is swapped. Data without a
     * map object only gets the error sheet, with no zoom or selection.
     */
    private fun clickedMapObjectImpl(
        mapScreenViewData: MapScreenViewData,
        onClickCameraEvent: (Destinations.Videoboard) -> Unit
    ) {

        mapScreenViewData.apply {

            localGeoJsonTypeToHEREMapObject?.also { geoJson ->

                zoomToMapObject(geoJson)
                selectMapObject(geoJson)

                // important that the layout of a bottomSheet does not rely on so many null values
                // that nothing will show up
                val generatedBottomSheetLayout = when (val currentProperty = decodedFeature.decodedProperties) {
                    is ATTrafficEvent ->
                        MapScreenBottomSheetLayouts.TrafficEvent(
                            mapLayer = mapLayer,
                            trafficEvent = currentProperty,
                            onClick = ::trafficEventAction,
                            onClickCamera = { onClickCameraEvent(it) }
                        )

                    is ATMessageSign ->
                        MapScreenBottomSheetLayouts.MessageBoard(
                            mapLayer = mapLayer,
                            messageSign = currentProperty
                        )

                    is ATFacility ->
                        MapScreenBottomSheetLayouts.StateFacility(
                            mapLayer = mapLayer,
                            facility = currentProperty
                        )

                    is ATFerryLanding ->
                        MapScreenBottomSheetLayouts.Ferries(
                            mapLayer = mapLayer,
                            ferry = currentProperty
                        )

                    is ATTravelerInformationSystem ->
                        MapScreenBottomSheetLayouts.TravelerInformationSystems(
                            mapLayer = mapLayer,
                            travelerInfoSystem = currentProperty
                        )

                    is ATVideoboard ->
                        MapScreenBottomSheetLayouts.Cameras(
                            mapLayer = mapLayer,
                            camera = currentProperty,
                            onClick = { onClickCameraEvent(it) }
                        )

                    is CWCollatedAlert -> {
                        // Unlike the other layouts, this one is built without a mapLayer.
                        MapScreenBottomSheetLayouts.WeatherAlerts(
                            weatherAlert = currentProperty,
                            onClick = ::weatherAlertAction,
                            onClickDate = when (currentProperty.type) {
                                // The date click handler depends on the alert type; any type other
                                // than Marine or Land uses alertActionC.
                                CWFeaturePropertiesType.Marine -> ::alertActionB
                                CWFeaturePropertiesType.Land -> ::alertActionA
                                else -> ::alertActionC
                            },
                            onClickCamera = { onClickCameraEvent(it) }
                        )
                    }
                    else -> {
                        // A property type not listed above falls back to the error sheet, so the
                        // sheet is never left showing the previous object.
                        MapScreenBottomSheetLayouts.Error(errorText = errorSheetText)
                    }
                }

                changeBottomSheetLayout(generatedBottomSheetLayout)
            } ?: changeBottomSheetLayout(MapScreenBottomSheetLayouts.Error(errorText = errorSheetText))
        }
    }

    /**
     * Replaces the content shown in the bottom sheet.
     * */
    fun changeBottomSheetLayout(newLayout: MapScreenBottomSheetLayouts) {
        bottomSheetContentState.value = newLayout
    }

    /**
     * Within [selectedMapLayers], will either turn its value off or on depending on [mapLayer] value.
     *
     * If [MapLayer.ALL] value is present, all values within [selectedMapLayers] will be toggled
     * depending on the new value of the [MapLayer.ALL] layer.
     * */
    fun toggleMapLayer(mapLayer: MapLayer) {
        // A layer missing from selectedMapLayers is ignored, and preferences are not written.
        selectedMapLayers[mapLayer]?.also { selectedLayerPreviousValue ->

            if(mapLayer == MapLayer.ALL) {

                // ALL is also one of these entries, so every layer, ALL included, gets the
                // opposite of ALL's previous value.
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

            // Runs after every toggle, including UI-only changes made while algoProfile is null.
            updateUserPreferencesDatastore()
        }
    }

    /**
     * Animates the map so the object fits in the area left free by the search bar and the
     * bottom sheet padding.
     * */
    private fun zoomToMapObject(geoCoordinates: LocalGeoJsonTypeToHEREMapObject) {

        // Does nothing until both the wrapper and its MapView exist.
        mapViewWrapper.value?.mapView?.also { mapView ->

            var heightInPixels = mapView.height

            val widthInPixels = mapView.width

            val heightOfTopBarInPixels = offsetsForMapObjectCenterViewRectangle.heightOfSearchBarInPixels
            val heightOfBottomSheetPaddingInPixels = offsetsForMapObjectCenterViewRectangle.heightOfBottomSheetPaddingInPixels
            // ensure the object selected will not be under the TopBar of the screen
            try {
                // Example: a 2000 px map gives 1000; with a 150 px bar and 100 px padding, 1000 >
                // 250 gives 750. With a 400 px map, 200 is below 250 but above 150, so only the
                // bar is taken off, giving 50.
                var halfOfTotalHeight = heightInPixels / 2
                val topOfBottomSheet = heightOfTopBarInPixels + heightOfBottomSheetPaddingInPixels
                if (halfOfTotalHeight > topOfBottomSheet) {
                    halfOfTotalHeight -= topOfBottomSheet
                } else if (halfOfTotalHeight < topOfBottomSheet && halfOfTotalHeight > heightOfTopBarInPixels) {
                    halfOfTotalHeight -= heightOfTopBarInPixels
                }

                // only use the reduced height while it stays usable
                if (halfOfTotalHeight > 0) {
                    // When the half is zero or less, the full view height is kept.
                    heightInPixels = halfOfTotalHeight
                }
            } catch (e: Exception) {
            }

            val listOfPoints = geoCoordinates.listOfGeoCoordinates
            // Example: a 1080 px width with 100 px padding on each side gives 880. Padding of half
            // the width or more falls back to the full width.
            var rectangleArea = widthInPixels - (heightOfBottomSheetPaddingInPixels * 2)
            if(rectangleArea <= 0) {
                rectangleArea = widthInPixels
            }

            // An object with no coordinates is selected but not zoomed to.
            if(listOfPoints.isNotEmpty()) {
                mapViewWrapper.value?.zoomToListOfGeoCoordinates(
                    startOffSet = Offset(heightOfBottomSheetPaddingInPixels.toFloat(), heightOfTopBarInPixels.toFloat()),
                    mapViewSize = Size(rectangleArea.toFloat(), heightInPixels.toFloat()),
                    geoCoordinates = listOfPoints,
                    animateStyle = MapViewWrapper.Companion.AnimateStyle.Linear()
                )
            }
        }
    }

    /**
     * Filters the cached layer data by the search bar's current text, then shows the results on
     * the main thread. searchQuery is only handed on to applySearchResults.
     */
    private fun performSearchSort(searchQuery: String) {

        // loading spinner
        searchableViewState.value = SearchMapScreenState.LoadingResults

        // cancel if any previous was going
        sortJob?.cancel()

        sortJob = viewModelScope.launch(Dispatchers.IO) {

            // The text is read inside the job, so a call that is superseded before it runs still
            // uses the latest text.
            val currentSearchQuery = searchMapSearchBarTextState.textState.value

            // The default label and an empty query both return a snapshot copy of the whole cache.
            // Otherwise each layer keeps only matching items, and items with null
            // searchableViewData never match. Layers left empty are dropped.
            val sortedValues: Map<MapLayer, List<MapScreenViewData>> = if (currentSearchQuery == defaultSearchableTextLabel) {
                // no search query, return everything
                cachedMapScreenData.toMap()
            } else {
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

            // If building the list throws, an empty list is applied together with the filtered
            // map.
            var sortedList = emptyList<MapScreenViewData>()

            try {
                sortedList = turnSortedMapIntoList(this@MapViewModel, sortedValues)
            } catch (e: Exception) {
            }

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

        // Setting the same value again returns early, so repeated calls never reload or clear a
        // layer. A layer missing from the map counts as a change and gets inserted.
        if(this.selectedMapLayers[mapLayer] == newValue) {
            return
        }

        this.selectedMapLayers[mapLayer] = newValue

        // Turning a layer on loads data only when the change is not UI-only. Turning it off always
        // clears its data.
        if(newValue) {
            if(!uiOnlyChange) {
                this.dataLayerRefresh(mapLayer)
            }
        } else {
            this.dataLayerDeselect(mapLayer)
        }
    }

    /**
     * Will replace a layer asynchronously
     * */
    private fun dataLayerRefresh(mapLayer: MapLayer) {

        // cancel ongoing operation if necessary
        try {
            // Cancels this layer's earlier load before its data is cleared and a new load starts.
            layerJobs[mapLayer]?.cancel()
        } catch (e: Exception) {
        }

        removeAndSyncSearchDataAndDecodedData(mapLayer)

        // Replaces the stored job, so only the latest load for each layer can be cancelled later.
        layerJobs[mapLayer] =
            viewModelScope.launch(dispatcher.io) {
                refreshLayerData(
                    mapLayer = mapLayer,
                    mapViewModel = this@MapViewModel
                )
            }
    }

    private fun dataLayerDeselect(mapLayer: MapLayer) {

        when(mapLayer) {

            // Traffic speeds only hide the overlay and its legend items; no job or cached data is
            // touched.
            MapLayer.TrafficSpeeds -> {
                try {
                    mapViewWrapper.value?.hideTraffic()
                    removeLegendItems(MapLayer.TrafficSpeeds)
                } catch (e: Exception) {
                }
            }
            else -> {
                // Stops any pending load so it does not repopulate the layer after its data is
                // removed.
                layerJobs[mapLayer]?.cancel()

                removeAndSyncSearchDataAndDecodedData(mapLayer)
            }
        }
    }

    /**
     * Content is swapped for a single space rather than dropped, so the state stays Content while
     * refreshing.
     */
    private fun refreshingAlertTextState(alertTextState: AlertTextState): AlertTextState {
        return if(alertTextState is AlertTextState.Content) {
            AlertTextState.Content(" ")
        } else {
            AlertTextState.NoContent
        }
    }

    companion object {

        /**
         * Joins the filtered sections in the order of layers, with NWS always last. This mutates
         * the section flags on the shared MapScreenViewData objects.
         */
        private fun turnSortedMapIntoList(
            mapViewModel: MapViewModel,
            sortedMap: Map<MapLayer, List<MapScreenViewData>>
        ): List<MapScreenViewData> {

            // map list of values into a collective list
            // do not include any lists that are empty
            // all nwslist items will show up at the bottom of the list
            val collectionListToShow = mutableListOf<MapScreenViewData>()
            val nwsList = mutableListOf<MapScreenViewData>()

            // Layers found in sortedMap but absent from layers are left out of the list.
            mapViewModel.layers.forEach { mapLayer ->
                // if its empty, must not be included
                sortedMap[mapLayer]?.also { triple ->
                    if (triple.isNotEmpty()) {
                        // remove previous saved booleans
                        triple.forEach { mapScreenViewData ->
                            mapScreenViewData.searchableViewData?.firstItemInSection = false
                            // Flags from earlier searches are cleared first, because an item's
                            // position within its section changes between queries.
                            mapScreenViewData.searchableViewData?.lastItemInSection = false
                        }

                        // A section with a single item gets both the first and the last flag.
                        triple.first().searchableViewData?.firstItemInSection = true
                        triple.last().searchableViewData?.lastItemInSection = true

                        if(mapLayer == MapLayer.NWS) {
                            nwsList.addAll(triple)
                        } else {
                            collectionListToShow.addAll(triple)
                        }
                    }
                }
            }

            if(nwsList.isNotEmpty()) {
                collectionListToShow.addAll(nwsList)
            }

            return collectionListToShow
        }
    }
}
