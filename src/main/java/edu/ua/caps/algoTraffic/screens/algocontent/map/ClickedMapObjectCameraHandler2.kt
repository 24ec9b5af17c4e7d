/*
 * Turns a clicked videoboard into a Videoboard destination and passes it to the callback, with the
 * board's name as title or "Videoboard" when the name is null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

class ClickedMapObjectCameraHandler2(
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
