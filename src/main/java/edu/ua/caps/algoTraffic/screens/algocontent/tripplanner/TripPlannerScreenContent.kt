/*
 * Draws the trip-planner screen as a modal bottom sheet over a full-screen map view, with route
 * cards or a loading shimmer along the bottom and the start and destination header across the top.
 * The composable keeps no state of its own: all display state comes in through its parameters, and
 * every tap, map pick and header measurement goes back out as a TripPlannerScreenAction through
 * the single screenAction callback. The caller then decides how the state changes and passes the
 * new state back in on recomposition.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.here.sdk.mapview.PickMapItemsResult
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.components.shimmer.ShimmerItemSize
import edu.ua.caps.algoTraffic.components.shimmer.ShimmerListRow
import edu.ua.caps.algoTraffic.mapViewGestureLifecycleAwareDisposableEffect
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroupState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerRefreshButtonState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersTopShape
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

/**
 * viewLayout is passed on to the sheet content only. mapViewWrapper supplies the map view that is
 * embedded below and also handles gesture wiring.
 */
@ExperimentalMaterialApi
@Composable
fun TripPlannerScreenContent(
    bottomSheetState: ModalBottomSheetState,
    viewLayout: TripPlannerScreenBottomSheetLayouts,
    mapViewWrapper: MapViewWrapper,
    locationUtilities: LocationUtilities,
    defaultStartLocationText: String,
    defaultDestinationText: String,
    startLocationTextState: SearchableTextState,
    destinationTextState: SearchableTextState,
    routeGroupState: RouteGroupState,
    refreshButtonState: TripPlannerRefreshButtonState,
    algoProfileViewModel: AlgoProfileViewModel,
    screenAction: (TripPlannerScreenAction) -> Unit
) {
    // Captured here so the header's position callback can convert the padding from dp to pixels
    // with the density in effect when it composes.
    val localDensity = LocalDensity.current

    // remember keyed on screenAction keeps the same lambda instance across recompositions, so code
    // that receives it sees a new handler only when screenAction itself changes.
    val onClickMap = remember(screenAction) {
        { result: PickMapItemsResult ->
            screenAction(TripPlannerScreenAction.OnClickMap(result))
        }
    }
    // Hands the wrapper, the number 40.0 and the click handler to a lifecycle-aware effect, so map
    // pick results arrive as OnClickMap actions.
    mapViewGestureLifecycleAwareDisposableEffect(mapViewWrapper, 40.0, onClickMap)

    // Sheet content and screen body share the same bottomSheetState, so the sheet can read or
    // drive the state the layout is showing.
    ModalBottomSheetLayout(
        sheetState = bottomSheetState,
        sheetContent = {
            TripPlannerBottomSheetContent(
                bottomSheetState = bottomSheetState,
                viewLayout = viewLayout,
                algoProfileViewModel = algoProfileViewModel,
                screenAction = screenAction
            )
        },
        sheetShape = roundedCornersTopShape
    ) {
        // Children of the box stack in declaration order. The map is drawn first, then the route
        // area, and the header last, so the header always sits above the map and the cards.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background),
            content = {
                AndroidView(
                    factory = {
                        mapViewWrapper.mapView
                    },
                    update = {

                    },
                    modifier = Modifier.fillMaxSize()
                )

                when (routeGroupState) {
                    is RouteGroupState.HasGroups -> {
                        // Each key block only returns the value it wraps, so the display gets the
                        // current list and the clicked index. The key groups are tied to those
                        // values.
                        TripPlannerRouteDisplayGroup(
                            listOfRoutes = key(routeGroupState.listOfGroups) { routeGroupState.listOfGroups },
                            selectedRouteIndex = key(routeGroupState.clickedGroupIndex) { routeGroupState.clickedGroupIndex },
                            screenAction = screenAction,
                            modifier = Modifier
                                .padding(bottom = 20.dp)
                                .align(Alignment.BottomCenter)
                        )
                    }
                    is RouteGroupState.Loading -> {
                        // Takes the place of the route cards while routes load. It uses the same
                        // bottom padding and alignment, so the row sits where the cards will
                        // appear. When the state is neither of these two cases, nothing is drawn
                        // at the bottom.
                        ShimmerListRow(
                            shimmerItemSize = ShimmerItemSize(
                                height = 175.dp,
                                aspectRatio = 1.6f
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 20.dp)
                                .align(Alignment.BottomCenter)
                        )
                    }
                    else -> {}
                }

                TripPlannerHeader(
                    defaultStartLocationText = defaultStartLocationText,
                    defaultDestinationText = defaultDestinationText,
                    startLocationTextState = startLocationTextState,
                    destinationTextState = destinationTextState,
                    refreshButtonState = refreshButtonState,
                    onStartLocationClick = remember(screenAction) {
                        { screenAction(TripPlannerScreenAction.OnClickBaseStartLocation) }
                    },
                    onDestinationClick =  remember(screenAction) {
                        { screenAction(TripPlannerScreenAction.OnClickBaseDestination) }
                    },
                    onStartLocationRemoveClick = remember(screenAction) {
                       { screenAction(TripPlannerScreenAction.OnClickRemoveStartLocation) }
                    },
                    onDestinationRemoveClick = remember(screenAction) {
                       { screenAction(TripPlannerScreenAction.OnClickRemoveDestination) }
                    },
                    onHardRefreshClick = remember(screenAction) {
                        { screenAction(TripPlannerScreenAction.OnClickHardRefresh) }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        // Reports the header height and the padding in pixels
                        .onGloballyPositioned(
                            remember(screenAction, localDensity) {
                                {
                                    // Because onGloballyPositioned comes before padding in the
                                    // chain, the reported height includes the padding on both
                                    // sides. The padding is sent separately in whole pixels. For
                                    // example, if the padding were 16.dp at density 2, the second
                                    // value would be 32.
                                    screenAction(
                                        TripPlannerScreenAction.ChangeHeightOfLocationDestinationBarInPixels(
                                            it.size.height,
                                            with(localDensity) { defaultViewPadding.roundToPx() }
                                        )
                                    )
                                }
                            }
                        )
                        .padding(defaultViewPadding)
                        .align(Alignment.TopCenter),
                )
            }
        )
    }
}
