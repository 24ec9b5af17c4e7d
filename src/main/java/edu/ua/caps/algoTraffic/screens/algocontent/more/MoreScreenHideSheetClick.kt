/*
 * Closes the More screen's bottom sheet from a plain click by launching a coroutine in the given
 * scope that hides the sheet and then resets the modal content to Empty.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MoreScreenHideSheetClick(
    private val scope: CoroutineScope,
    private val modalBottomSheetState: ModalBottomSheetState,
    private val viewModel: MoreViewModel,
) : () -> Unit {
    override fun invoke() {
        // launch lets this non-suspending click call the suspending hide.
        scope.launch {
            modalBottomSheetState.hide()
            viewModel.modalContentState.value = MoreModalContentState.Empty
        }
    }
}
