/*
 * Handles picking a refresh interval: in a coroutine launched in the given scope, it sends the
 * selection to the view model, hides the bottom sheet, then clears the modal content.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.material.ModalBottomSheetState
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MoreScreenRefreshIntervalSelected(
    private val scope: CoroutineScope,
    private val viewModel: MoreViewModel,
    private val modalBottomSheetState: ModalBottomSheetState
) : (RefreshInterval) -> Unit {
    override fun invoke(interval: RefreshInterval) {
        // The click returns at once, and the three steps run later, in order, inside the scope.
        scope.launch {
            viewModel.onEvent(MoreEvent.OnSelectRefreshInterval(interval))
            modalBottomSheetState.hide()
            viewModel.modalContentState.value = MoreModalContentState.Empty
        }
    }
}
