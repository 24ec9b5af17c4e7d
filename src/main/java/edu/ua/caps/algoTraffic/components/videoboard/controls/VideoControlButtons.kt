/*
 * Draws a full-width row of three equally weighted video controls: previous page, play/pause and
 * next page, all driven by a VideoBoardViewModel. The view model owns all state and actions; this
 * code only reads maximumVideoPages and isPlaying on each recomposition and forwards clicks to
 * goToPreviousPage, toggleVideoPlaybackState and goToNextPage. Both page buttons share one enabled
 * check and one tint, so they are always enabled or dimmed together. The playPauseIcon lambda at
 * the end makes the same pause-or-play icon choice from a plain Boolean, using different
 * drawables.
 */
package edu.ua.caps.algoTraffic.components.videoboard.controls

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardViewModel
import edu.ua.caps.algoTraffic.ui.theme.videoIcon

@Suppress("DEPRECATION_ERROR")
@Composable
fun VideoControlButtons(
    videoBoardViewModel: VideoBoardViewModel
) {
    /**
     * Function created to calculate when the back or forward buttons can be pressed.
     *
     * @param model The model of which [maximumVideoPages] are evaluated for a number greater than 0
     *
     * @return True if the [model] can go to another page, else false.
     */
    fun hasMoreThanOnePage(model: VideoBoardViewModel) : Boolean = model.maximumVideoPages > 0

    // Each child Column takes weight(1f), so the three controls split the row width into equal
    // thirds. The icons sit at the top of each column, with their labels underneath.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Every IconButton inside this block shows its press ripple from VideoControlsRippleTheme
        // instead of the surrounding theme's ripple.
        CompositionLocalProvider(LocalRippleTheme provides VideoControlsRippleTheme) {
            // This color is computed once per recomposition and used for both page icons and both
            // page labels. For example, maximumVideoPages of 0 gives videoIcon at alpha 0.3f. A
            // value of 1 or more gives the full videoIcon color.
            val controlIconColor = if(hasMoreThanOnePage(videoBoardViewModel)) {
                MaterialTheme.colors.videoIcon
            } else{
                MaterialTheme.colors.videoIcon.copy(alpha = 0.3f)
            }

            /** Previous Page Button */
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                // The enabled flag uses the same check as the tint above, so a dimmed button is
                // also disabled. A click on a disabled button does not call goToPreviousPage.
                IconButton(
                    enabled = hasMoreThanOnePage(videoBoardViewModel),
                    onClick = {
                        videoBoardViewModel.goToPreviousPage()
                    }
                ) {
                    Icon(
                        painter = painterResource(R.drawable.arrow_left_solid),
                        contentDescription = "Previous Page",
                        modifier = Modifier.size(28.dp),
                        tint = controlIconColor
                    )
                }
                Text(
                    text = "Previous Page",
                    fontSize = 12.sp,
                    color = controlIconColor
                )
            }

            /** Play/Pause Button */
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This button has no enabled flag, so it stays clickable whatever the page count.
                // After toggleVideoPlaybackState runs, the icon and label below show whatever
                // isPlaying the view model reports on the next recomposition.
                IconButton(
                    onClick = {
                        videoBoardViewModel.toggleVideoPlaybackState()
                    }
                ) {
                    // Crossfade is keyed on isPlaying. When the value changes, the old icon fades
                    // out and the other fades in over 100 ms. The content receives the animation's
                    // target state as it, not the live property, so for that brief window both
                    // branches can be drawn at once.
                    Crossfade(
                        targetState = videoBoardViewModel.isPlaying,
                        animationSpec = tween(durationMillis = 100),
                        label = "",
                        content = {
                            when (it) {
                                true -> {
                                    Icon(
                                        painter = painterResource(R.drawable.video_pause_fa),
                                        contentDescription = "Pause",
                                        modifier = Modifier.size(28.dp),
                                        tint = MaterialTheme.colors.videoIcon
                                    )
                                }

                                false -> {
                                    Icon(
                                        painter = painterResource(R.drawable.video_play_fa),
                                        contentDescription = "Play",
                                        modifier = Modifier.size(28.dp),
                                        tint = MaterialTheme.colors.videoIcon
                                    )
                                }
                            }
                        }
                    )
                }
                // The text label reads isPlaying directly. It switches at once, with no fade,
                // while the icon above is still crossfading.
                when(videoBoardViewModel.isPlaying) {
                    true -> {
                        Text(
                            text = "Pause",
                            fontSize = 12.sp,
                            color = MaterialTheme.colors.videoIcon
                        )
                    }
                    false -> {
                        Text(
                            text = "Play",
                            fontSize = 12.sp,
                            color = MaterialTheme.colors.videoIcon
                        )
                    }
                }
            }

            /** Next Page Button */
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This button mirrors the previous-page button: it uses the same enabled check and
                // the same shared tint, and it calls goToNextPage when clicked.
                IconButton(
                    enabled = hasMoreThanOnePage(videoBoardViewModel),
                    onClick = {
                        videoBoardViewModel.goToNextPage()
                    }
                ) {
                    Icon(
                        painter = painterResource(R.drawable.arrow_right_solid),
                        contentDescription = "Next Page",
                        modifier = Modifier.size(28.dp),
                        tint = controlIconColor
                    )
                }
                Text(
                    text = "Next Page",
                    fontSize = 12.sp,
                    color = controlIconColor
                )
            }
        }
    }
}

/**
 * The lambda takes the playing flag as its only input. True draws ic_pause and false draws
 * ic_play_round. Both icons are 28 dp and tinted videoIcon, matching the buttons in the row above.
 */
internal val playPauseIcon: @Composable ((Boolean) -> Unit) = { playing ->
    when {
        playing -> {
            Icon(
                painter = painterResource(R.drawable.ic_pause),
                contentDescription = "Pause",
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colors.videoIcon
            )
        }
        else -> {
            Icon(
                painter = painterResource(R.drawable.ic_play_round),
                contentDescription = "Play",
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colors.videoIcon
            )
        }
    }
}
