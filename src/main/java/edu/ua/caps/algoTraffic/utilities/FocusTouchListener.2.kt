package edu.ua.caps.algoTraffic.utilities

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView

/**
 * composed reads the focus manager and view at each place the modifier is used.
 */
internal fun Modifier.removeFocusOnOtherTouch(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    val currentActivity = LocalView.current
    val focusTouchListener = FocusTouchListener {
        focusManager.clearFocus()
    }

    then(
        Modifier.pointerInteropFilter {
            // The filter returns onTouch's result, and true consumes the event.
            focusTouchListener.onTouch(currentActivity, it)
        }
    )
}
