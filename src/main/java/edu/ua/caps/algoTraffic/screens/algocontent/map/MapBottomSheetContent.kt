/*
 * Picks which bottom-sheet body the map screen shows from the current layout value and wires that
 * body's callbacks back to the screen. Item clicks in the location and layer pickers are wrapped
 * into MapScreenAction values and passed to mapAction, so the caller decides what the map does.
 * Close callbacks instead hide the sheet directly through the passed ModalBottomSheetState. The
 * function keeps no state of its own beyond a coroutine scope used to run the hide animation.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap

import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetCameras
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetEmpty
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetError
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetFacility
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetFerries
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetLoading
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetMessageBoard
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetTrafficEvent
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetTravelerInformation
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetWeather
import edu.ua.caps.algoTraffic.components.map.layers.MapLayersContent
import edu.ua.caps.algoTraffic.components.map.locations.LocationContent
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

import kotlinx.coroutines.launch

/**
 * Recomposes when viewLayout, the selected map type or the layer map change; selectedMapLayers is
 * a snapshot map, so toggling one entry refreshes the layers picker without passing a new object.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MapBottomSheetContent(
    bottomSheetState: ModalBottomSheetState,
    viewLayout: MapScreenBottomSheetLayouts,
    selectedMapLayers: SnapshotStateMap<MapLayer, Boolean>,
    selectedMapType: SelectableMapType,
    locationUtilities: LocationUtilities,
    algoProfileViewModel: AlgoProfileViewModel,
    mapAction: (MapScreenAction) -> Unit,
) {
    // hide() on ModalBottomSheetState is a suspend function, so a click handler cannot call it
    // directly; this scope belongs to the composition and is cancelled when this content leaves
    // it, which also stops a hide still in progress.
    val coroutineScope = rememberCoroutineScope()

    // Each branch reads fields that exist only on its own layout type, smart-cast by the is check,
    // such as error on Error. Loading gets no callbacks at all, and any layout not matched by a
    // branch falls through to DetailSheetEmpty.
    when (viewLayout) {
        is MapScreenBottomSheetLayouts.Loading -> DetailSheetLoading()
        is MapScreenBottomSheetLayouts.Error -> DetailSheetError(
            errorText = viewLayout.error,
            onClosedListener = {
                coroutineScope.launch {
                    // Launched rather than awaited, so the click handler returns at once while the
                    // sheet animates closed.
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.Location -> LocationContent(
            locationUtilities = locationUtilities,
            onClickLocationItem = { geoCoordinate, zoom ->
                mapAction(MapScreenAction.OnClickLocationItem(geoCoordinate, zoom))
            },
            onClickClose = {
                coroutineScope.launch {
                    // Only the close button hides the sheet here; choosing a location forwards its
                    // coordinate and zoom unchanged and leaves the sheet open unless the action's
                    // handler closes it.
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.MapLayers -> MapLayersContent(
            selectedMapLayers = selectedMapLayers,
            selectedMapType = selectedMapType,
            onClickMapLayerItem = { mapLayer ->
                mapAction(MapScreenAction.OnClickMapLayerItem(mapLayer))
            },
            onClickMapType = { mapType ->
                mapAction(MapScreenAction.OnClickMapTypeItem(mapType))
            },
            onClickClose = {
                coroutineScope.launch {
                    // Tapping a layer or map type likewise only sends an action, so the sheet
                    // stays visible after each change.
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.TrafficEvent -> DetailSheetTrafficEvent(
            mapLayer = viewLayout.mapLayer,
            event = viewLayout.trafficEvent,
            algoProfileViewModel = algoProfileViewModel,
            cameraNetworkCall = viewLayout.cameraNetworkCall,
            onNearbyCamerasClick = viewLayout.onNearbyCamerasClick,
            onClosedListener = {
                coroutineScope.launch {
                    // cameraNetworkCall and onNearbyCamerasClick come straight from the layout
                    // object, so this sheet uses whichever handlers that layout was built with.
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.MessageBoard -> DetailSheetMessageBoard(
            mapLayer = viewLayout.mapLayer,
            sign = viewLayout.messageBoard,
            onClosedListener = {
                coroutineScope.launch {
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.StateFacility -> DetailSheetFacility(
            mapLayer = viewLayout.mapLayer,
            facility = viewLayout.facility,
            onClosedListener = {
                coroutineScope.launch {
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.Ferries -> DetailSheetFerries(
            mapLayer = viewLayout.mapLayer,
            ferryLanding = viewLayout.ferryLanding,
            onClosedListener = {
                coroutineScope.launch {
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.TravelerInformationSystems -> DetailSheetTravelerInformation(
            mapLayer = viewLayout.mapLayer,
            travelerInformationSystem = viewLayout.travelerInformationSystem,
            onClosedListener = {
                coroutineScope.launch {
                    bottomSheetState.hide()
                }
            }
        )
        is MapScreenBottomSheetLayouts.Cameras -> {
            // The camera layout can arrive without a videoboard; when one is present, let passes
            // it on as a non-null value.
            viewLayout.videoboard?.let {
                DetailSheetCameras(
                    mapLayer = viewLayout.mapLayer,
                    videoboard = it,
                    algoProfileViewModel = algoProfileViewModel,
                    onNearbyCamerasClick = viewLayout.onNearbyCamerasClick,
                    onClosedListener = {
                        coroutineScope.launch {
                            bottomSheetState.hide()
                        }
                    }
                )
            } ?: DetailSheetError(
                onClosedListener = {
                    coroutineScope.launch {
                        // A missing videoboard shows an error sheet that is given only a close
                        // callback, so no error text is passed from here.
                        bottomSheetState.hide()
                    }
                }
            )
        }
        is MapScreenBottomSheetLayouts.WeatherAlerts -> DetailSheetWeather(
            weatherAlerts = viewLayout.weatherAlerts,
            algoProfileViewModel = algoProfileViewModel,
            weatherAlertCalls = viewLayout.weatherAlertCall,
            cameraNetworkCall = viewLayout.cameraNetworkCall,
            onNearbyCamerasClick = viewLayout.onNearbyCamerasClick,
            onClosedListener = {
                coroutineScope.launch {
                    // The weather sheet receives both the alert call and the camera call from the
                    // layout, plus the same nearby-camera handler the traffic event and camera
                    // sheets take.
                    bottomSheetState.hide()
                }
            }
        )
        else -> DetailSheetEmpty()
    }
}
