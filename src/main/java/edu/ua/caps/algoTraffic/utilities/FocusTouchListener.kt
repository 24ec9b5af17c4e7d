package edu.ua.caps.algoTraffic.utilities

import android.view.MotionEvent
import android.view.View

/**
 * Calls [onTouch] on every touch event without consuming it.
 */
class FocusTouchListener(val onTouch: () -> Unit) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        onTouch.invoke()
        // Returning false leaves the event unconsumed for the view's own handling.
        return false
    }
}
