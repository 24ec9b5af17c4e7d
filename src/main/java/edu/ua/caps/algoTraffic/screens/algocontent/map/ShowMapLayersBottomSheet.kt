/*
 * Runs the same hide, Loading, swap and show sequence as showLocationBottomSheet, but ends on the
 * MapLayers layout.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts

suspend fun showMapLayersBottomSheet(viewModel: MapViewModel) {
    viewModel.bottomSheetState.hide()
    viewModel.changeBottomSheetLayout(MapScreenBottomSheetLayouts.Loading)
    viewModel.changeBottomSheetLayout(MapScreenBottomSheetLayouts.MapLayers)
    viewModel.bottomSheetState.show()
}
