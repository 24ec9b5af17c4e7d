/*
 * Forwards a clicked videoboard unchanged, so it has the same handler shape as
 * CameraToVideoboardClick and reaches the same callback.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import edu.ua.caps.algoTraffic.models.video.ATVideoboard

class VideoboardPassthroughClick(private val onNearbyCamerasClick: (issuedFrom: ATVideoboard) -> Unit) :
    (ATVideoboard) -> Unit {
    override fun invoke(videoboard: ATVideoboard) = onNearbyCamerasClick(videoboard)
}
