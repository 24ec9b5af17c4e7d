/*
 * Draws a video playback progress bar with the elapsed and total time shown beneath it.
 * VideoSeekTimer stacks a Canvas-drawn bar above a row of two time labels and passes the same two
 * millisecond values to both. The bar fills in proportion to current time over max time, clamped
 * at full width. The labels show each value as minutes and zero-padded seconds. No state is held
 * here, so callers recompose with new times to advance the display.
 */
package edu.ua.caps.algoTraffic.components.videoboard.controls

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.videoIcon
import java.util.concurrent.TimeUnit

/**
 * Every parameter before modifier has a default, so callers normally pass only the two times by
 * name; the colour defaults read MaterialTheme, so they resolve inside the composition.
 */
@Composable
fun VideoSeekTimer(
    barBackgroundColor: Color = MaterialTheme.colors.videoIcon.copy(alpha = 0.3f),
    barSeekColor: Color = MaterialTheme.colors.videoIcon,
    timingTextColor: Color = Color.White,
    strokeWidth: Float = 5.0f,
    strokeCap: StrokeCap = StrokeCap.Round,
    modifier: Modifier = Modifier,
    currentTimeInMilliSeconds: Long,
    maxTimeInMilliSeconds: Long
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Seek Bar for Video Player, represents the progress using a ratio of current time and max time
        VideoSeekTimerBar(
            barBackgroundColor = barBackgroundColor,
            barSeekColor = barSeekColor,
            strokeWidth = strokeWidth,
            strokeCap = strokeCap,
            currentTimeInMilliSeconds = currentTimeInMilliSeconds,
            maxTimeInMilliSeconds = maxTimeInMilliSeconds
        )
        VideoSeekTimerBarTimings(
            currentTimeInMilliSeconds = currentTimeInMilliSeconds,
            maxTimeInMilliSeconds = maxTimeInMilliSeconds,
            timingTextColor = timingTextColor
        )
    }
}

@Composable
fun VideoSeekTimerBar(
    barBackgroundColor: Color,
    barSeekColor: Color,
    strokeWidth: Float,
    strokeCap: StrokeCap,
    currentTimeInMilliSeconds: Long,
    maxTimeInMilliSeconds: Long
) {
    // The division is done in Double before narrowing to Float; a max of 0 gives Infinity (clamped
    // below) or, for 0/0, NaN.
    val currentFloatPercentage =
        (currentTimeInMilliSeconds.toDouble() / maxTimeInMilliSeconds).toFloat()

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        val centerVertically = size.height / 2
        // Ratios above 1 clamp to the full width, e.g. a ratio of 1.2 on a 300px bar gives 300,
        // not 360.
        val seekSize = if (currentFloatPercentage > 1.0f) 1.0f * size.width
            else (currentFloatPercentage) * size.width

        // The track spans the full width; alpha 0.5 multiplies with any alpha already in the
        // colour, so the default 0.3 ends at 0.15 opacity.
        drawLine(
            color = barBackgroundColor,
            start = androidx.compose.ui.geometry.Offset(0f, centerVertically),
            end = androidx.compose.ui.geometry.Offset(size.width, centerVertically),
            strokeWidth = strokeWidth,
            cap = strokeCap,
            alpha = 0.5f
        )

        // Nothing is drawn for zero, negative or NaN progress, since a zero-length line with a
        // round cap would still show as a dot.
        if (seekSize > 0f) {
            drawLine(
                color = barSeekColor,
                start = androidx.compose.ui.geometry.Offset(0f, centerVertically),
                end = androidx.compose.ui.geometry.Offset(seekSize, centerVertically),
                strokeWidth = strokeWidth,
                cap = strokeCap,
                alpha = 1.0f
            )
        }
    }
}

// Seek Timer Row represents start [current] and end [total] time for Video Playback
@Composable
private fun VideoSeekTimerBarTimings(
    currentTimeInMilliSeconds: Long,
    maxTimeInMilliSeconds: Long,
    timingTextColor: Color
) {
    // SpaceBetween pins the current time to the left edge and the total time to the right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Minutes are not wrapped at 60, so 90500 ms shows "1:30" and 3725000 ms shows "62:05";
        // seconds come from the whole-second count modulo 60.
        Text(
            text = String.format(
                "%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentTimeInMilliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(currentTimeInMilliSeconds) % 60
            ),
            color = timingTextColor
        )
        // The total duration gets the same formatting, so both labels line up in style.
        Text(
            text = String.format(
                "%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(maxTimeInMilliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(maxTimeInMilliSeconds) % 60
            ),
            color = timingTextColor
        )
    }
}
