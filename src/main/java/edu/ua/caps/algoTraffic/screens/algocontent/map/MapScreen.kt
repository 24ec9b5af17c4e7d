package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.app.Activity
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.BackdropScaffold
import androidx.compose.material.BackdropScaffoldState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import edu.ua.caps.algoTraffic.AlgoProfileState
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapLegendViewContent
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.OffsetsForMapObjectCenterViewRectangle
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchMapScreenState
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.screens.algocontent.map.search.SearchMapScreenContent
import edu.ua.caps.algoTraffic.utilities.LocationUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Displays the algo tile apis map screen content and handles the display of different states
 *
 * @param onClickCameraEvent Passes a navigation callback to the composable for navigation to the videoboard
 * @param onClickMapLegend Passes a navigation callback for navigation to the map legend
 * @param locationUtilities Contains functions used for location based services
 * @param mapMapViewWrapper Contains the access to the mapview maps class, this is hoisted up from the main activity
 * @param model Contains the business logic for the content of the map
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MapScreen(
    onClickCameraEvent: (cameraEvent: Destinations.Videoboard) -> Unit,
    onClickMapLegend: (legendType: Destinations.AlgoContent.Map.MapLegend) -> Unit,
    locationUtilities: LocationUtilities,
    mapMapViewWrapper: MapViewWrapper,
    algoProfileViewModel: AlgoProfileViewModel,
    model: MapViewModel = hiltViewModel()
) {
    /** Coroutine scope to run suspending methods from the view */
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    /** Application context */
    val context = LocalContext.current
    /** Accessor to the application composition configuration */
    val configuration = LocalConfiguration.current
    /** Algo website */
    val algoWebsite = stringResource(id = R.string.algo_website)
    /** Boolean dependant upon whether the application is set to dark or light mode */
    val darkTheme = isSystemInDarkTheme()
    /** The current activity */
    val activity = LocalContext.current as? Activity
    /** Whether the background map setup has already been performed */
    val mapSetupCompleteState = model.mapSetupComplete.collectAsState()
    /** The current state of the algo profile */
    val algoProfileState = algoProfileViewModel.algoProfileState.collectAsState()

    // Back is resolved in order: a running backdrop animation is handled first, then a concealed
    // backdrop (map in front) closes the app, otherwise the backdrop handler runs. The bottom
    // sheet BackHandler below is registered later, so while it is enabled it takes the back press
    // ahead of this one.
    BackHandler {
        when {
            // Checked before isConcealed so that a back press during a transition never finishes
            // the activity halfway through it.
            model.backdropScaffoldState.currentValue != model.backdropScaffoldState.targetValue -> coroutineScope.launch {
                concealBackdropFirst(model)
            }
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, so back on the plain map leaves the app rather than returning to an
            // earlier screen.
            model.backdropScaffoldState.isConcealed -> activity?.finishAffinity()
            else -> coroutineScope.launch { concealBackdropSecond(model) }
        }
    }


    // Keyed on configuration and darkTheme, so this reruns after rotation and theme switches.
    // Orientations other than portrait and landscape fall through without rehydrating.
    LaunchedEffect(configuration, darkTheme) {
        // Load the prefferred theme for the view
        when (configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Rehydration runs only when the stored orientation, theme or wrapper differs from
                // the current one, so recomposition with unchanged values does not rebuild the
                // map. On first run model.orientation is null, which forces it.
                if (model.orientation == null || model.orientation != Configuration.ORIENTATION_PORTRAIT || model.isDarkMode != darkTheme || model.mapViewWrapper.value != mapMapViewWrapper) {
                    model.onViewRehydration(context, Configuration.ORIENTATION_PORTRAIT , darkTheme, mapMapViewWrapper)
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Same rule as portrait: rehydrate only on the first run or when orientation,
                // theme or wrapper has changed.
                if (model.orientation == null || model.orientation != Configuration.ORIENTATION_LANDSCAPE || model.isDarkMode != darkTheme || model.mapViewWrapper.value != mapMapViewWrapper) {
                    model.onViewRehydration(context, Configuration.ORIENTATION_LANDSCAPE , darkTheme, mapMapViewWrapper)
                }
            }
        }
    }

    // Reruns whenever either the profile state or the setup event changes. The profile information
    // is pushed again on every rerun where the profile is Finished, but the initial load is gated
    // by the one-shot event.
    LaunchedEffect(algoProfileState.value, mapSetupCompleteState.value) {
        // On algo profile completion and initial map setup completion perform some initial setup work
        val algoProfileStateValue = algoProfileState.value
        if (algoProfileStateValue is AlgoProfileState.Finished) {
            model.updateAlgoProfileInformation(algoProfileStateValue.algoUserProfile, algoProfileViewModel.accessToken)
            val mapSetupEventHolder = mapSetupCompleteState.value
            // peekContent reports that setup finished without consuming it; hasBeenHandled keeps
            // the initial load from repeating when this effect reruns for a later profile change.
            if (mapSetupEventHolder.peekContent() && !mapSetupEventHolder.hasBeenHandled) {
                // Called only to mark the event as handled; the returned value is not needed.
                mapSetupEventHolder.getContentIfNotHandled()
                // Load the initial map data
                model.performInitialDataLoad()
            }
        }
    }

    /** Performs an action based on an interaction in the view */
    val performMapAction = remember {
        // Remembered without keys, so the same lambda instance is passed down on every
        // recomposition. It keeps the model, context, callbacks and website string captured in the
        // first composition.
        val performMapAction: (mapAction: MapScreenAction) -> Unit = { mapAction ->
            when (mapAction) {
                is MapScreenAction.ChangeHeightOfSearchBarInPixels -> {
                    // Offsets are in pixels, taken from the search bar and bottom area, and bound
                    // the rectangle used to center selected map objects.
                    model.offsetsForMapObjectCenterViewRectangle = OffsetsForMapObjectCenterViewRectangle(
                        heightOfSearchBarInPixels = mapAction.topOffsetPixels,
                        heightOfBottomSheetPaddingInPixels = mapAction.bottomOffsetPixels
                    )
                }
                is MapScreenAction.OnClickMapLegend -> onClickMapLegend(
                    Destinations.AlgoContent.Map.MapLegend(
                        model.legendViewState.value as MapLegendViewContent
                    )
                )
                is MapScreenAction.OnClickCameraEvent -> onClickCameraEvent(mapAction.destination)
                is MapScreenAction.OnClickSearchBar -> coroutineScope.launch {
                    revealBackdrop(model)
                }
                is MapScreenAction.OnClickAlgoIcon -> coroutineScope.launch {
                    goToWebsite(context, algoWebsite)
                }
                is MapScreenAction.OnClickLocation -> coroutineScope.launch {
                    showLocationBottomSheet(model)
                }
                is MapScreenAction.OnClickLocationItem -> coroutineScope.launch {
                    hideBottomSheetAfterLocationClick(model, mapAction)
                }
                is MapScreenAction.OnClickMapLayers -> coroutineScope.launch {
                    showMapLayersBottomSheet(model)
                }
                is MapScreenAction.OnClickMapLayerItem -> coroutineScope.launch {
                    toggleMapLayer(model, mapAction)
                }
                is MapScreenAction.OnClickMapTypeItem -> coroutineScope.launch {
                    changeSelectedMapType(model, mapAction)
                }
                is MapScreenAction.OnClickMap -> coroutineScope.launch {
                    clickMapAction(model, mapAction, onClickCameraEvent)
                }
                is MapScreenAction.OnClickSearchItem -> coroutineScope.launch {
                    clickSearchItemAction(model, mapAction, onClickCameraEvent)
                }
                is MapScreenAction.OnClickRefresh -> {
                    // Refresh is a no-op until an algo profile has been loaded.
                    if (model.hasAlgoProfile()) {
                        model.refreshData()
                    }
                }
            }
        }
        performMapAction
    }

    // Keyed on the settled sheet value, so the selection is cleared once the sheet ends hidden,
    // including when it starts hidden on first composition.
    LaunchedEffect(model.bottomSheetState.currentValue) {
        if (!model.bottomSheetState.isVisible) {
            model.selectMapObject(null)
        }
    }

    // If the sheet is visible, capture the back key when not hidden
    BackHandler(
        // If the sheet is visible, capture the back key when not hidden
        enabled = model.bottomSheetState.isVisible) {
        // Hide the sheet when the user backs out
        coroutineScope.launch { hideBottomSheet(model) }
    }

    val mapViewWrapper = model.mapViewWrapper.value
    // The wrapper stays null until rehydration supplies it; until then only the spinner is shown.
    if (mapViewWrapper != null) {
        // Keyed on the wrapper instance: a new wrapper discards the whole success subtree and its
        // remembered state instead of reusing it with the old map view.
        key(mapViewWrapper) {
            // The casts assume the model states hold exactly these types; any other value throws
            // ClassCastException during composition.
            SuccessStateDisplay(
                mapViewWrapper = mapViewWrapper,
                MapScreenBottomSheetContent = model.bottomSheetContentState.value as MapScreenBottomSheetLayouts,
                backdropScaffoldState = model.backdropScaffoldState,
                bottomSheetState = model.bottomSheetState,
                defaultSearchableTextLabel = model.defaultSearchableTextLabel,
                mainMapSearchBarTextState = model.mainMapSearchBarTextState,
                searchMapSearchBarTextState = model.searchMapSearchBarTextState,
                searchMapOnTextValueChanged = model.searchMapOnTextValueChanged,
                searchMapScreenState = model.searchableViewState.value as SearchMapScreenState,
                selectedMapLayers = model.selectedMapLayers,
                selectedMapType = model.selectedMapType.value as SelectableMapType,
                aleaAlertTextState = model.aleaAlertTextState.value as AlertTextState,
                nwsAlertTextState = model.nwsAlertTextState.value as AlertTextState,
                locationUtilities = locationUtilities,
                algoProfileViewModel = algoProfileViewModel,
                onMapScreenAction = performMapAction
            )
        }
    } else {
        LoadingStateDisplay()
    }
}

/**
 * Displays the success state of the map, when the background fetch has been successful
 *
 * @param mapViewWrapper Wrapper for mapboxes representation of a mapview, passed through here just for display.
 * @param MapScreenBottomSheetContent The current relevant content for the bottom sheet
 * @param backdropScaffoldState State object for managing the backdrop.
 * @param bottomSheetState State object for managing the bottom sheet.
 * @param defaultSearchableTextLabel The default text label when nothing is in the text box.
 * @param mainMapSearchBarTextState Current user entered search text state including focus state for the main map search bar.
 * @param searchMapSearchBarTextState Current user entered search text state including focus state for the search map page search bar.
 * @param searchMapOnTextValueChanged Invoked when the text input changes. [searchMapSearchBarTextState]s textValue will NOT be
 * updated automatically once the callback is invoked, so the caller should also update the text value by passing a new
 * state to the composable.
 * @param searchMapScreenState Current search map composable state.
 * @param selectedMapLayers Hoisted map layers that allow for viewing the map layers on the main map based on the selections from the bottom sheet
 * @param selectedMapType Hoisted map type that is shown on the main map based on the selection from the bottom sheet
 * @param aleaAlertTextState Current state of the alea alerts text to speech
 * @param nwsAlertTextState Current state of the nws alerts text to speech
 * @param locationUtilities Contains functions used for location based services
 * @param algoProfileViewModel Handles fetching the algo profile for the maps location based features
 * @param onMapScreenAction Performs an action based on an interaction in the view
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SuccessStateDisplay(
    mapViewWrapper: MapViewWrapper,
    MapScreenBottomSheetContent: MapScreenBottomSheetLayouts,
    backdropScaffoldState: BackdropScaffoldState,
    bottomSheetState: ModalBottomSheetState,
    defaultSearchableTextLabel: String,
    mainMapSearchBarTextState: SearchableTextState,
    searchMapSearchBarTextState: SearchableTextState,
    searchMapOnTextValueChanged: (String) -> Unit,
    searchMapScreenState: SearchMapScreenState,
    selectedMapLayers: SnapshotStateMap<MapLayer, Boolean>,
    selectedMapType: SelectableMapType,
    aleaAlertTextState: AlertTextState,
    nwsAlertTextState: AlertTextState,
    locationUtilities: LocationUtilities,
    algoProfileViewModel: AlgoProfileViewModel,
    onMapScreenAction: (mapAction: MapScreenAction) -> Unit) {
    // Scope lives with this composition, so it is recreated along with the subtree when the
    // wrapper key changes.
    val coroutineScope = rememberCoroutineScope()
    // Gestures are disabled so the backdrop moves only through code. With a near-zero peek height
    // the back layer is hidden while concealed, and a zero header height lets the search layer
    // fill the screen when revealed.
    BackdropScaffold(
        appBar = {},
        backLayerContent = {
            val requestFocus = rememberSaveable { createShouldRequestFocusState() }
            /** Search string that is coming from the front content layer and updated upon state changes. */
            val searchTextFromFrontContentLayer = searchMapSearchBarTextState.textState.value ?: ""
            SearchMapScreenContent(
                shouldRequestFocus = requestFocus.value,
                fieldText = searchTextFromFrontContentLayer,
                defaultLabel = defaultSearchableTextLabel,
                result = searchMapScreenState,
                onBackPressed = { concealBackdrop(coroutineScope, backdropScaffoldState) },
                onTextValueChanged = searchMapOnTextValueChanged,
                onItemClicked = onMapScreenAction)
            LaunchedEffect(backdropScaffoldState.currentValue) {
                // Focus is recomputed each time the backdrop settles, so revealing the search
                // layer can focus its field again; the flag is saveable and survives configuration
                // changes.
                updateShouldRequestFocus(requestFocus, backdropScaffoldState)
            }
        },
        frontLayerContent = {
            MapScreenContent(
                bottomSheetState = bottomSheetState,
                viewLayout = MapScreenBottomSheetContent,
                mapViewWrapper = mapViewWrapper,
                fieldText = mainMapSearchBarTextState,
                selectedMapLayers = selectedMapLayers,
                selectedMapType = selectedMapType,
                aleaAlertTextState = aleaAlertTextState,
                nwsAlertTextState = nwsAlertTextState,
                locationUtilities = locationUtilities,
                algoProfileViewModel = algoProfileViewModel,
                mapAction = onMapScreenAction
            )
        },
        scaffoldState = backdropScaffoldState,
        gesturesEnabled = false,
        peekHeight = 0.000001.dp,
        headerHeight = 0.dp,
        persistentAppBar = false,
        backLayerBackgroundColor = MaterialTheme.colors.background,
        frontLayerShape = RectangleShape,
        frontLayerElevation = 0.dp,
        frontLayerContentColor = Color.Transparent
    )
}

/**
 * Displays the loading state while the map view is not yet available.
 */
@Composable
private fun LoadingStateDisplay() {
    // The box fills the screen so the indicator can be centered; only the indicator itself gets
    // the background color.
    Box(modifier = Modifier.fillMaxSize()) {
        CircularProgressIndicator(
            modifier = Modifier
                .background(color = MaterialTheme.colors.background)
                .wrapContentSize()
                .align(Alignment.Center))
    }
}

/**
 * Must receive an OnClickMap action; any other subtype throws ClassCastException at the cast.
 */
private suspend fun clickMapAction(
    viewModel: MapViewModel,
    mapAction: MapScreenAction,
    onClickCameraEvent: (Destinations.Videoboard) -> Unit
) {

    //hide backdrop and bottom sheet.
    viewModel.backdropScaffoldState.conceal()
    // hide() suspends until the sheet is hidden, so clickedMap runs only after that.
    viewModel.bottomSheetState.hide()

    //clickedMap returns whether the bottom sheet should be shown.
    if (viewModel.clickedMap(
            (mapAction as MapScreenAction.OnClickMap).pickMapItemsResult
        ) { destination ->
            onClickCameraEvent(destination)
        }
    ) {

        //show bottom sheet.
        viewModel.bottomSheetState.show()
    }
}


private suspend fun clickSearchItemAction(
    viewModel: MapViewModel,
    mapAction: MapScreenAction,
    onClickCameraEvent: (Destinations.Videoboard) -> Unit
) {
    //hide backdrop and bottom sheet.
    viewModel.backdropScaffoldState.conceal()
    viewModel.bottomSheetState.hide()

    // Unlike a map click, the sheet is always shown again afterwards.
    viewModel.clickedMapObject(
        (mapAction as MapScreenAction.OnClickSearchItem)
            .localGeoJsonTypeToHEREMapObject
    ) {destination ->
        onClickCameraEvent(destination)
    }

    //show bottom sheet.
    viewModel.bottomSheetState.show()
}

//conceal the backdrop from a click handler.
private fun concealBackdrop(
    coroutineScope: CoroutineScope,
    backdropScaffoldState: BackdropScaffoldState
) {
    // conceal() suspends, so a plain click handler must launch it in a coroutine.
    coroutineScope.launch {
        backdropScaffoldState.conceal()
    }
}

//initial focus request state, off by default.
private fun createShouldRequestFocusState(): MutableState<Boolean> = mutableStateOf(false)

//request focus while the backdrop is revealed.
private fun updateShouldRequestFocus(
    shouldRequestFocus: MutableState<Boolean>,
    backdropScaffoldState: BackdropScaffoldState
) {
    // Becomes false again once the backdrop is concealed.
    shouldRequestFocus.value = backdropScaffoldState.isRevealed
}
