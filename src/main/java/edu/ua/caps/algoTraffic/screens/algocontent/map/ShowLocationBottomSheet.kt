/*
 * Opens the bottom sheet with the location layout by hiding it, setting Loading and then Location,
 * and showing it again.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts

suspend fun showLocationBottomSheet(viewModel: MapViewModel) {

    val loadingBottomSheet = MapScreenBottomSheetLayouts.Loading
    val locationBottomSheet = MapScreenBottomSheetLayouts.Location

    // The layout changes only after hide returns, so they happen while the sheet is hidden, and
    // Loading is replaced at once by Location.
    viewModel.bottomSheetState.hide()
    viewModel.changeBottomSheetLayout(loadingBottomSheet)
    viewModel.changeBottomSheetLayout(locationBottomSheet)
    viewModel.bottomSheetState.show()
}
