/*
 * Applies a chosen default map region: it sends the selection event to the view model, then hides
 * the bottom sheet and clears its content.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.material.ModalBottomSheetState
import edu.ua.caps.algoTraffic.models.local.MapRegion

internal class  MoreScreenDefaultMapSelected(
    private val viewModel: MoreViewModel,
    private val region: MapRegion,
    private val modalBottomSheetState: ModalBottomSheetState,
) {
    suspend fun perform() {
        viewModel.onEvent(MoreEvent.OnSelectDefaultMap(region))
        // hide suspends, so the content is reset only after the sheet has finished closing.
        modalBottomSheetState.hide()
        viewModel.modalContentState.value = MoreModalContentState.Empty
    }
}
