package edu.ua.caps.algoTraffic.components.videoboard.page.player

import android.content.Context
import android.widget.VideoView

/**
 * A [VideoView] that takes the whole size its layout gives it, so the stream is scaled to fill
 * the player cell instead of being letterboxed to the video's own aspect ratio.
 */
class ScalableVideoView(context: Context) : VideoView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        )
    }
}
