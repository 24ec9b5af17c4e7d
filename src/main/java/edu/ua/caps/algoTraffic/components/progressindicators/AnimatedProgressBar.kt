/*
 * Draws a thin, rounded, full-width bar whose filled part grows to currentPercent, given as a
 * fraction of the width. A remembered flag starts false, so the first target is 0. An effect then
 * sets it to true, and the fill animates up to currentPercent over animDuration after animDelay.
 */
package edu.ua.caps.algoTraffic.components.progressindicators

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/* Progress bar to indicate percentage. */
@Composable
fun AnimatedProgressBar(
    foregroundBarColor: Color,
    backgroundBarColor: Color,
    currentPercent: Float,
    animDuration : Int = 1000,
    animDelay : Int = 0,
    alwaysPlayAnimation : Boolean = false
) {
    // Kept across recompositions, so the grow-from-zero happens once each time the bar enters
    // composition.
    var animationPlayed by remember {
        mutableStateOf(false)
    }
    // Later changes to currentPercent also animate, starting from the current fill.
    val animatedPercent = animateFloatAsState(
        targetValue = if (animationPlayed || alwaysPlayAnimation) currentPercent else 0f,
        animationSpec = tween(
            durationMillis = animDuration,
            delayMillis = animDelay
        )
    )
    // The constant key means this runs once, after the first composition.
    LaunchedEffect(true) {
        animationPlayed = true
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(shape = CircleShape)
            .background(color = backgroundBarColor)
    ) {
        // For example, an animated value of 0.4 fills 40 percent of the 4.dp-high track.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(fraction = animatedPercent.value)
                .clip(shape = CircleShape)
                .background(color = foregroundBarColor),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {}
    }
}
