/*
 * Wraps a click callback so that a videoboard becomes a Videoboard destination, titled by its name
 * or by "Videoboard" when the name is null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

class ClickedMapObjectCameraHandler8(
    private val onClickCameraEvent: (Destinations.Videoboard) -> Unit
) : (ATVideoboard) -> Unit {
    override fun invoke(videoboard: ATVideoboard) {
        onClickCameraEvent(
            Destinations.Videoboard(
                title = videoboard.name ?: "Videoboard",
                videoboard = videoboard
            )
        )
    }
}
