/*
 * STAND-IN for the HERE SDK's gestures (com.here.sdk.gestures), part of a map renderer that can't be
 * had here. Only the tap listener the app sets; MapView calls it on a tap.
 */
package com.here.sdk.gestures

import com.here.sdk.core.Point2D

fun interface TapListener {
    fun onTap(origin: Point2D)
}

class Gestures {
    var tapListener: TapListener? = null
}
