/*
 * Adapts a callback into a function object, so invoking it with a Videoboard destination passes
 * that destination straight to the wrapped handler.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

internal class ClickResultForwarder(
    private val onClickCameraEvent: (Destinations.Videoboard) -> Unit
) : (Destinations.Videoboard) -> Unit {
    override fun invoke(destination: Destinations.Videoboard) = onClickCameraEvent(destination)
}
