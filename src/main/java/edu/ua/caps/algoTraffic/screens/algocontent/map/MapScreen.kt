package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.material.BackdropScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
