/*
 * Closes the modal bottom sheet in a coroutine, then resets the view model's modal content to
 * Empty.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetAction(
    private val scope: CoroutineScope,
    private val modalBottomSheetState: ModalBottomSheetState,
    private val viewModel: MoreViewModel,
): Function0<Unit> {
    override fun invoke() {
        scope.launch {
            modalBottomSheetState.hide()
            // This runs only after hide() has returned.
            viewModel.modalContentState.value = MoreModalContentState.Empty
        }
    }
}
