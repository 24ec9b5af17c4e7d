/*
 * Turns a clicked videoboard into a navigation destination and hands it to the callback given at
 * construction.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations

class VideoboardClickHandler(private val onClickCameraEvent: (Destinations.Videoboard) -> Unit) :
    (ATVideoboard) -> Unit
{
    override fun invoke(videoboard: ATVideoboard)
    {
        // A null name falls back to a fixed title, so the destination always has a title.
        val videoboardTitle = videoboard.name ?: "Videoboard"
        val videoboardDestination = Destinations.Videoboard(videoboardTitle, videoboard)

        onClickCameraEvent(videoboardDestination)
    }
}
