/*
 * Picks the trip planner's bottom-sheet body from the current layout value. Loading, error,
 * traffic-event and route-camera layouts each map to their own detail sheet. Every close callback
 * hides the modal sheet by launching the suspending hide() in a coroutine scope remembered by this
 * composable. The route-camera case reads its route group and validity from state flows in the
 * layout's data state, so the sheet updates as they emit.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetError
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetLoading
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetTrafficEvent
import edu.ua.caps.algoTraffic.components.bottomsheet.tripplanner.TripPlannerViewCamerasSheet
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerScreenBottomSheetLayouts
import kotlinx.coroutines.launch

@Composable
fun TripPlannerBottomSheetContent(
    bottomSheetState: ModalBottomSheetState,
    viewLayout: TripPlannerScreenBottomSheetLayouts,
    algoProfileViewModel: AlgoProfileViewModel,
    screenAction: (TripPlannerScreenAction) -> Unit
) {
    // hide() suspends, so the close callbacks need a scope tied to this composable's place in
    // composition, and launched hides are cancelled if it leaves.
    val coroutineScope = rememberCoroutineScope()
    when (viewLayout) {
        is TripPlannerScreenBottomSheetLayouts.Loading -> {
            DetailSheetLoading()
        }

        is TripPlannerScreenBottomSheetLayouts.Error -> {
            DetailSheetError(errorText = viewLayout.error, onClosedListener = {
                coroutineScope.launch {
                    bottomSheetState.hide()
                }
            })
        }

        is TripPlannerScreenBottomSheetLayouts.TrafficEvent -> {
            DetailSheetTrafficEvent(
                mapLayer = viewLayout.mapLayer,
                event = viewLayout.trafficEvent,
                algoProfileViewModel = algoProfileViewModel,
                cameraNetworkCall = viewLayout.cameraNetworkCall,
                onNearbyCamerasClick = viewLayout.onNearbyCamerasClick,
                onClosedListener = {
                    coroutineScope.launch {
                        bottomSheetState.hide()
                    }
                },
            )
        }

        is TripPlannerScreenBottomSheetLayouts.RouteViewCameras -> {
            // Collecting both flows as Compose state makes a new route group or validity value
            // recompose this branch.
            val routeGroup = viewLayout.dataState.routeGroup.collectAsState()
            val isStillValid = viewLayout.dataState.isStillValid.collectAsState()
            // Keying on the route group drops state remembered inside the cameras sheet whenever a
            // different group arrives, so it is not carried over.
            key(routeGroup.value) {
                val rg = routeGroup.value
                // A null route group shows the loading sheet until the flow emits a group.
                if (rg != null) {
                    TripPlannerViewCamerasSheet(
                        rg,
                        isStillValid.value,
                        screenAction,
                        algoProfileViewModel
                    ) {
                        coroutineScope.launch {
                            bottomSheetState.hide()
                        }
                    }
                } else {
                    DetailSheetLoading()
                }
            }
        }

        else -> {
            // Any other layout subtype also falls back to the loading sheet.
            DetailSheetLoading()
        }
    }
}
