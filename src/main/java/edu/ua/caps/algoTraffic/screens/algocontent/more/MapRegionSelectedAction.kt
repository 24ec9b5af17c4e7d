/*
 * Turns a chosen map region into a coroutine that runs MoreScreenDefaultMapSelected with the view
 * model and sheet state.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.material.ModalBottomSheetState
import edu.ua.caps.algoTraffic.models.local.MapRegion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MapRegionSelectedAction(
    val scope: CoroutineScope,
    val viewModel: MoreViewModel,
    val modalBottomSheetState: ModalBottomSheetState,
): (MapRegion) -> Unit {
    override fun invoke(it: MapRegion) {
        // perform() runs in the launched coroutine, so the callback returns at once.
        scope.launch { MoreScreenDefaultMapSelected(viewModel, it, modalBottomSheetState).perform() }

    }
}
