/*
 * Turns a camera click into a videoboard click by building a videoboard from the camera with
 * ATVideoboard.createVideoBoardFromSingularCamera.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard

class CameraToVideoboardClick(private val onNearbyCamerasClick: (issuedFrom: ATVideoboard) -> Unit) :
    (ATCamera) -> Unit {
    override fun invoke(camera: ATCamera) =
        onNearbyCamerasClick(ATVideoboard.createVideoBoardFromSingularCamera(camera))
}
