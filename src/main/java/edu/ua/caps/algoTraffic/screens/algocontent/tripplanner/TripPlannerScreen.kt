/*
 * Shows the trip planner as a composable that reads state from TripPlannerViewModel and from the
 * profile and location flows, and turns user input into TripPlannerScreenAction values that are
 * handled by action routines launched in a coroutine. Side effects run in LaunchedEffect blocks
 * keyed on the configuration, the theme, the profile state, the last location and the bottom sheet
 * value, so each block reruns only when its key changes. A spinner is shown until the model holds
 * a map view wrapper, and after that the full layout is shown. That layout is a BackdropScaffold:
 * its back layer holds the start-location or destination search chosen by the model's backdrop
 * view state, and its front layer holds the map content. A focus flag in the back layer follows
 * whether the backdrop is revealed.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import edu.ua.caps.algoTraffic.AlgoProfileState
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroupState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerBackdropViewState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerRefreshButtonState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.utilities.LocationUtilities
import kotlinx.coroutines.launch

/**
 * The model defaults to the Hilt view model for the current ViewModelStoreOwner, so its state
 * outlives recompositions and configuration changes, while the map wrapper, location utilities and
 * profile view model come from the caller.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun TripPlannerScreen(
    onClickCameraEvent: (Destinations.Videoboard) -> Unit,
    locationUtilities: LocationUtilities,
    tripPlannerMapViewWrapper: MapViewWrapper,
    algoProfileViewModel: AlgoProfileViewModel,
    model: TripPlannerViewModel = hiltViewModel(),
) {
    // The back handler and the action dispatcher start every routine in this scope, so all of them
    // are cancelled when TripPlannerScreen leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Both values below are keys of the rehydration effect, so any configuration change or theme
    // switch starts it again.
    val configuration = LocalConfiguration.current
    val isDarkMode = isSystemInDarkTheme()
    // If the context is not an Activity, this is null, and back on a concealed backdrop then does
    // nothing.
    val activity: Activity? = LocalContext.current as? Activity
    // Each new profile state causes recomposition, and the value is also the key of the profile
    // effect below.
    val collectAlgoProfileState by algoProfileViewModel.algoProfileState.collectAsState()

    // Handle device back press action
    BackHandler {
        // While the backdrop is mid-animation, back does not toggle it again. It defers to
        // TripPlannerBackdropConcealFirst instead.
        when (model.backdropScaffoldState.currentValue != model.backdropScaffoldState.targetValue) {
            true -> {
                coroutineScope.launch {
                    TripPlannerBackdropConcealFirst(model)
                }
            }

            else -> {
                // Concealed means only the map is showing, so back leaves the app by finishing
                // this task's activities. Revealed means the search layer is open, and back goes
                // to TripPlannerBackdropConcealSecond instead.
                when (model.backdropScaffoldState.isConcealed) {
                    true -> {
                        activity?.finishAffinity()
                    }

                    else -> {
                        coroutineScope.launch {
                            TripPlannerBackdropConcealSecond(model)
                        }
                    }
                }
            }
        }
    }

    // Rehydration of the view when device configuration or theme changes
    LaunchedEffect(key1 = configuration, key2 = isDarkMode) {
        // Only portrait and landscape are handled, so any other orientation value skips
        // rehydration.
        when (configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Rehydration runs only when the model has no stored orientation, the orientation
                // changed, or the theme changed. For example, with stored PORTRAIT and light mode,
                // switching to dark mode makes the last clause true and calls onViewRehydration
                // with PORTRAIT and true. A locale change in portrait reruns the effect, but all
                // clauses are false, so nothing happens.
                when (model.orientation == null ||
                        model.orientation != Configuration.ORIENTATION_PORTRAIT ||
                        model.isDarkMode != isDarkMode
                ) {
                    true -> {
                        model.onViewRehydration(
                            context,
                            Configuration.ORIENTATION_PORTRAIT,
                            isDarkMode,
                            tripPlannerMapViewWrapper
                        )

                    }

                    else -> {
                        // Do nothing
                    }
                }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                // This mirrors the portrait check, comparing against ORIENTATION_LANDSCAPE
                // instead.
                when (model.orientation == null ||
                        model.orientation != Configuration.ORIENTATION_LANDSCAPE ||
                        model.isDarkMode != isDarkMode
                ) {
                    true -> {
                        model.onViewRehydration(
                            context,
                            Configuration.ORIENTATION_LANDSCAPE,
                            isDarkMode,
                            tripPlannerMapViewWrapper
                        )
                    }

                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }

    // Update profile information when the profile state changes
    LaunchedEffect(collectAlgoProfileState) {
        // Copying the delegated property into a local lets the when smart-cast it to Finished,
        // which a delegated property cannot be.
        val state = collectAlgoProfileState
        when (state) {
            is AlgoProfileState.Finished -> {
                // The access token is read from the profile view model at the moment the effect
                // runs, not captured when the state was emitted.
                model.updateAlgoProfileInformation(
                    state.algoUserProfile,
                    algoProfileViewModel.accessToken
                )
            }

            else -> {
                // Do nothing
            }
        }
    }

    // Observe last known location changes
    val lastLocationState = locationUtilities.lastLocation.collectAsState()
    // Keyed on the location value, so the model is updated once per distinct location emitted by
    // locationUtilities.
    LaunchedEffect(lastLocationState.value) {
        model.lastLocation = lastLocationState.value
    }

    // Event dispatcher for user actions
    val screenAction: (TripPlannerScreenAction) -> Unit = remember {
        { action: TripPlannerScreenAction ->
            when (action) {
                is TripPlannerScreenAction.OnClickBaseStartLocation -> {
                    // remember has no keys, so this dispatcher is built once and keeps the model,
                    // scope and onClickCameraEvent captured on first composition. Its reference
                    // stays the same across recompositions for the children that receive it. Every
                    // branch except OnClickPlayAllCameras hands the work to a coroutine.
                    coroutineScope.launch {
                        RevealStartLocation(model)
                    }
                }

                is TripPlannerScreenAction.OnClickBaseDestination -> {
                    coroutineScope.launch {
                        TripPlannerChangeBackdropLayoutAction(model)
                    }
                }

                is TripPlannerScreenAction.OnClickStartLocation -> {
                    coroutineScope.launch { TripPlannerStartLocationSelectedAction(model, action) }
                }

                is TripPlannerScreenAction.OnClickDestination -> {
                    coroutineScope.launch { TripPlannerDestinationSelectedAction(model, action) }
                }

                is TripPlannerScreenAction.OnClickMyLocation -> {
                    // Routines ending in perform() are built as objects first and then run, while
                    // the others are invoked directly with the model and the action.
                    coroutineScope.launch { SelectMyLocationAction(model, action).perform() }
                }

                is TripPlannerScreenAction.OnClickRemoveStartLocation -> {
                    coroutineScope.launch {
                        RemoveSelectedStartLocationAction(model).perform()
                    }
                }

                is TripPlannerScreenAction.OnClickRemoveDestination -> {
                    coroutineScope.launch {
                        RemoveSelectedDestinationAction(model).perform()
                    }
                }

                is TripPlannerScreenAction.OnClickRemoveRecentHistoryItem -> {
                    coroutineScope.launch {
                        RemoveRecentHistoryItemAction(model, action).perform()
                    }
                }

                is TripPlannerScreenAction.OnClickHardRefresh -> {
                    coroutineScope.launch {
                        HardRefreshAction(
                            model
                        ).perform()
                    }
                }

                is TripPlannerScreenAction.OnClickMap -> {
                    coroutineScope.launch {
                        TripPlannerClickMapAction(
                            model,
                            action,
                            onClickCameraEvent
                        )
                    }
                }

                is TripPlannerScreenAction.OnClickRouteGroup -> {
                    coroutineScope.launch {
                        TripPlannerClickRouteGroupAction(
                            model,
                            action
                        )
                    }
                }

                is TripPlannerScreenAction.OnClickRouteGroupViewCameras -> {
                    coroutineScope.launch {
                        TripPlannerClickRouteGroupViewCamerasAction(
                            model,
                            action
                        )
                    }
                }

                is TripPlannerScreenAction.OnClickCamera -> {
                    coroutineScope.launch {
                        TripPlannerClickCameraAction(action, onClickCameraEvent)
                    }
                }

                is TripPlannerScreenAction.OnClickPlayAllCameras -> {
                    // Navigates right away without a coroutine, and a null routeTitle becomes an
                    // empty string in the Videoboard destination.
                    onClickCameraEvent(
                        Destinations.Videoboard(
                            action.routeTitle ?: "",
                            action.videoboard,
                        )
                    )
                }

                is TripPlannerScreenAction.ChangeHeightOfLocationDestinationBarInPixels -> {
                    coroutineScope.launch {
                        TripPlannerChangeHeightAction(model, action)
                    }
                }

                else -> {
                    // Do nothing here
                }
            }
        }
    }

    // Text change actions for search inputs
    val searchStartLocationOnTextValueChanged = remember {
        { text: String ->
            model.searchStartLocationOnTextValueChanged(text, locationUtilities.lastLocation.value)
        }
    }
    // Both search callbacks read locationUtilities.lastLocation.value when each keystroke arrives,
    // not the collected state, so every query uses the location current at that moment.
    val searchDestinationOnTextValueChanged = remember {
        { text: String ->
            model.searchDestinationOnTextValueChanged(text, locationUtilities.lastLocation.value)
        }
    }

    // Handle bottom sheet reset when hidden
    LaunchedEffect(key1 = model.bottomSheetState.currentValue) {
        // Keyed on the sheet's settled value, so once the sheet has finished hiding, the layout is
        // reset to None and is not left set after dismissal.
        when (model.bottomSheetState.isVisible) {
            false -> {
                model.changeBottomSheetLayout(TripPlannerScreenBottomSheetLayouts.None)
            }

            else -> {
                // do nothing
            }
        }
    }

    // Key based state rendering for map view
    when (model.mapViewWrapper.value != null) {
        true -> {
            // When the model's wrapper instance changes, key discards this subtree and composes it
            // fresh, so remembered state inside SuccessStateDisplay starts over. The null check
            // uses the model's wrapper, while SuccessStateDisplay receives the
            // tripPlannerMapViewWrapper parameter.
            key(model.mapViewWrapper.value) {
                // Reading each .value here subscribes this composition to those states, so a
                // change in any of them recomposes the layout.
                SuccessStateDisplay(
                    model.backdropScaffoldState,
                    model.backdropScreenViewState.value,
                    model.bottomSheetState,
                    model.bottomSheetContentState.value,
                    model.baseStartLocationTextState,
                    model.baseStartLocationTextDefaultHint,
                    model.baseDestinationTextState,
                    model.baseDestinationTextDefaultHint,
                    model.startLocationSearchBarTextState,
                    model.startLocationDefaultTextHint,
                    searchStartLocationOnTextValueChanged,
                    model.recentHistoryStartLocationItems.value,
                    model.startLocationSearchDisplayItems.value,
                    model.destinationSearchBarTextState,
                    model.destinationDefaultTextHint,
                    searchDestinationOnTextValueChanged,
                    model.recentHistoryDestinationItems.value,
                    model.destinationSearchDisplayItems.value,
                    tripPlannerMapViewWrapper,
                    locationUtilities,
                    model.routeGroupState.value,
                    model.tripPlannerRefreshButtonState,
                    algoProfileViewModel,
                    screenAction,
                )
            }
        }

        false -> {
            // Shown until the model's mapViewWrapper holds a value.
            LoadingStateDisplay()
        }
    }
}

/**
 * Fills the available space and centres an indeterminate spinner on a transparent background.
 */
@Composable
private fun LoadingStateDisplay() {
    Box(modifier = Modifier.fillMaxSize()) {
        CircularProgressIndicator(
            modifier = Modifier
                .background(Color.Transparent)
                .wrapContentSize()
                .align(Alignment.Center)
        )
    }
}

/**
 * Takes two groups of text state: the base start and destination states with their hints drive the
 * map layer, and the search-bar states with their hints, change callbacks, recent history and
 * result lists drive the two search views.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SuccessStateDisplay(
    backdropScaffoldState: BackdropScaffoldState,
    backdropViewState: TripPlannerBackdropViewState,
    bottomSheetState: ModalBottomSheetState,
    bottomSheetLayout: TripPlannerScreenBottomSheetLayouts,
    searchTextBarTextState: SearchableTextState,
    searchTextBarDefaultLabel: String,
    destinationSearchBarTextState: SearchableTextState,
    destinationSearchBarDefaultLabel: String,
    searchStartLocationTextState: SearchableTextState,
    searchStartLocationTextFieldDefaultLabel: String,
    searchStartLocationOnTextValueChanged: (String) -> Unit,
    searchStartLocationRecentHistoryDisplayItemsList: List<LocationDestinationItem>,
    searchStartLocationDisplayItemsList: List<LocationDestinationItem>,
    searchDestinationTextState: SearchableTextState,
    searchDestinationTextFieldDefaultLabel: String,
    searchDestinationOnTextValueChanged: (String) -> Unit,
    searchDestinationRecentHistoryDisplayItemsList: List<LocationDestinationItem>,
    searchDestinationDisplayItemsList: List<LocationDestinationItem>,
    mapViewWrapper: MapViewWrapper,
    locationUtilities: LocationUtilities,
    tripPlannerRouteGroupState: RouteGroupState,
    tripPlannerRefreshButtonState: TripPlannerRefreshButtonState,
    algoProfileViewModel: AlgoProfileViewModel,
    screenAction: (TripPlannerScreenAction) -> Unit
) {
    // This scope is separate from the screen's scope and is passed to the conceal actions built
    // for the back buttons of the search views.
    val coroutineScope = rememberCoroutineScope()

    // Gestures are disabled, so the backdrop moves only through code such as the back handler and
    // the actions. A near-zero peekHeight leaves almost nothing of the back layer above the map
    // when concealed, and a zero headerHeight leaves no strip of the front layer when revealed.
    // The front layer is drawn flat and square, with transparent content color.
    BackdropScaffold(
        appBar = {}, // No visible app bar
        backLayerContent = {
            // the back layer will show the search screens
            // based on which starting or destination text
            // field is selected

            // Backdrop Search View Content
            val isFocusSearchInput = rememberSaveable { mutableStateOf(false) }
            when (backdropViewState) {
                // The same saved focus flag feeds whichever search view is shown, and
                // rememberSaveable keeps it across configuration changes.
                TripPlannerBackdropViewState.SelectStartLocation -> {
                    // onBackPressed builds a conceal action from SuccessConcealAction1 with this
                    // scope and the scaffold state, then invokes the returned function at once.
                    // The trailing lambda forwards the view's actions to screenAction.
                    TripPlannerSearchStartLocationContent(
                        locationUtilities,
                        isFocusSearchInput.value,
                        searchStartLocationTextState,
                        searchStartLocationTextFieldDefaultLabel,
                        searchStartLocationRecentHistoryDisplayItemsList,
                        searchStartLocationDisplayItemsList,
                        onBackPressed = {
                            SuccessConcealAction1(
                                coroutineScope,
                                backdropScaffoldState
                            )()
                        },
                        onTextValueChanged = searchStartLocationOnTextValueChanged,
                        { screenAction(it) },
                    )
                }

                // The destination search is wired the same way, with SuccessConcealAction2 for its
                // back button and the destination search states, lists and callback.
                TripPlannerBackdropViewState.SelectDestination -> {
                    TripPlannerSearchDestinationContent(
                        locationUtilities,
                        isFocusSearchInput.value,
                        searchDestinationTextState,
                        searchDestinationTextFieldDefaultLabel,
                        searchDestinationRecentHistoryDisplayItemsList,
                        searchDestinationDisplayItemsList,
                        onBackPressed = {
                            SuccessConcealAction2(
                                coroutineScope,
                                backdropScaffoldState
                            )()
                        },
                        onTextValueChanged = searchDestinationOnTextValueChanged,
                        { screenAction(it) },
                    )
                }

                else -> {
                    // Any other backdrop view state shows an empty search view whose back button
                    // uses SuccessConcealAction3.
                    TripPlannerSearchEmptyContent(
                        onClickBackdropBackButton = {
                            SuccessConcealAction3(
                                coroutineScope,
                                backdropScaffoldState
                            )()
                        },
                    )
                }
            }

            // If this is revealed, then focus on the search input bars
            LaunchedEffect(key1 = backdropScaffoldState.currentValue) {
                // Keyed on currentValue, so the flag changes only after the backdrop settles, not
                // while it is animating. For example, when a reveal finishes, currentValue becomes
                // Revealed, the flag turns true, and the shown search view receives true.
                when (backdropScaffoldState.isRevealed) {
                    true -> {
                        // The back layer is revealed.
                        // Put focus on the search bar
                        isFocusSearchInput.value = true
                    }

                    false -> {
                        // The back layer is not revealed.
                        // Do not put focus on the search bar
                        isFocusSearchInput.value = false
                    }
                }
            }
        },
        frontLayerContent = {
            // The front layer will show the map with the route on it.
            TripPlannerScreenContent(
                bottomSheetState,
                bottomSheetLayout,
                mapViewWrapper,
                locationUtilities,
                searchTextBarDefaultLabel,
                destinationSearchBarDefaultLabel,
                searchTextBarTextState,
                destinationSearchBarTextState,
                tripPlannerRouteGroupState,
                tripPlannerRefreshButtonState,
                algoProfileViewModel,
                screenAction,
            )
        },
        scaffoldState = backdropScaffoldState,
        gesturesEnabled = false,
        peekHeight = (1E-6).dp,
        headerHeight = 0.dp,
        persistentAppBar = false,
        backLayerBackgroundColor = MaterialTheme.colors.background,
        frontLayerShape = RectangleShape,
        frontLayerElevation = 0.dp,
        frontLayerContentColor = Color.Transparent
    ) // END BACKDROP SCAFFOLD
}


/**
 * Fills the available space and shows errorMessage as text centred within it.
 */
@Composable
private fun FailureStateDisplay(errorMessage: String) {
    Box(modifier = Modifier.fillMaxSize()) {
        Text(
            text = errorMessage,
            modifier = Modifier.align(Alignment.Center)
        )
    }
}
