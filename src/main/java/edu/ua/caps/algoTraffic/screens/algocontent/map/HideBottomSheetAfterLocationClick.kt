/*
 * Recenters the map on a clicked location at that item's zoom level, then hides the bottom sheet.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

suspend fun hideBottomSheetAfterLocationClick(viewModel: MapViewModel, mapAction: MapScreenAction) {
    // Both values come from the same OnClickLocationItem cast, so any other action type throws
    // ClassCastException here.
    viewModel.changeMapCenter((mapAction as MapScreenAction.OnClickLocationItem).geoCoordinate, (mapAction as MapScreenAction.OnClickLocationItem).zoomLevel)
    viewModel.bottomSheetState.hide()
}
