/*
 * Clears Compose focus whenever a pointer event reaches the modified element. The modifier wraps a
 * FocusTouchListener whose callback calls clearFocus, and pointerInteropFilter hands it every
 * MotionEvent. The listener returns false, so events are not consumed and children still receive
 * them.
 */
package edu.ua.caps.algoTraffic.utilities

import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView

/**
 * Calls [onTouch] on every touch event without consuming it.
 */
class FocusTouchListener(val onTouch: () -> Unit) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        onTouch.invoke()
        return false
    }
}

@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.removeFocusOnOtherTouch(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    val currentActivity = LocalView.current
    val focusTouchListener = FocusTouchListener {
        focusManager.clearFocus()
    }

    then(
        Modifier.pointerInteropFilter {
            focusTouchListener.onTouch(currentActivity, it)
        }
    )
}
