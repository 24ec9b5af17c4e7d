/*
 * Hides the view model's bottom sheet without touching its layout.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

suspend fun hideBottomSheet(viewModel: MapViewModel) {
    viewModel.bottomSheetState.hide()
}
