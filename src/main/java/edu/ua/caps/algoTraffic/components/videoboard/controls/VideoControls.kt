/*
 * Draws the playback control panel shown over the video board, made of the control buttons, a seek
 * timer and, when there is more than one page, a page indicator. Every control reads its state
 * from the shared view model, and page clicks are passed back to it through jumpToPage. The
 * panel's width is capped near 400dp, and the panel consumes taps on itself.
 */
package edu.ua.caps.algoTraffic.components.videoboard.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.components.indicators.PageNumberIndicator
import edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardViewModel
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape
import edu.ua.caps.algoTraffic.ui.theme.videoIcon
import edu.ua.caps.algoTraffic.ui.theme.videoOverlay
import edu.ua.caps.algoTraffic.utilities.rememberWindowInfo

private val maxControlWidth = 400.dp

/**
 * Lets the ripple-theme API used below compile despite being marked deprecated at error level.
 */
@Suppress("DEPRECATION_ERROR")
@Composable
fun VideoControls(
    videoBoardViewModel: VideoBoardViewModel
) {
    val windowInfo = rememberWindowInfo()
    // Runs once because remember has no keys, so a later change in window width does not update
    // the proportion. For example, an 800dp screen gives 400/800 = 0.5, while a 360dp screen gives
    // 1f, which is full width.
    val controlWidthProportion: Float = remember {
        if (windowInfo.screenWidth > maxControlWidth) {
            // Dividing Dp by Dp yields a plain Float fraction for fillMaxWidth.
            maxControlWidth / windowInfo.screenWidth
        }
        else 1f
    }

    Column ( 
        modifier = Modifier
            .fillMaxWidth(controlWidthProportion)
            .padding(24.dp)
            .clip(roundedCornersListSectionShape)
            .background(MaterialTheme.colors.videoOverlay)
            .pointerInput(Unit) {
                // Consumes taps on the panel so they are not handled by what lies beneath
                detectTapGestures(
                    onTap = {  }
                )
            }
    ) {
        VideoControlButtons(
            videoBoardViewModel = videoBoardViewModel
        )

        Spacer(Modifier.size(6.dp))

        VideoSeekTimer(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 0.dp)
                .background(Color.Transparent),
            currentTimeInMilliSeconds = videoBoardViewModel.currentTimeInMilliSeconds,
            maxTimeInMilliSeconds = videoBoardViewModel.displayableMaximumTimeInMilliSeconds.value.toLong(),
        )

        Spacer(Modifier.size(16.dp))

        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .align(Alignment.CenterHorizontally)
        ) {
            // True whenever maximumVideoPages is not 0. It is treated as the last zero-based page
            // index, so 2 gives three indicator dots, and a single page shows no indicator.
            if(videoBoardViewModel.maximumVideoPages + 1 != 1) {
                // Scopes the white ripple to the indicator only, leaving the control buttons with
                // the surrounding ripple theme.
                CompositionLocalProvider(LocalRippleTheme provides VideoControlsRippleTheme) {
                    PageNumberIndicator(
                        totalNumberOfPages = videoBoardViewModel.maximumVideoPages + 1,
                        selectedIndex = videoBoardViewModel.currentPage,
                        selectedColor = Color.White,
                        unSelectedColor = MaterialTheme.colors.videoIcon,
                        onPageIndexClick = {
                            videoBoardViewModel.jumpToPage(it)
                        }
                    )
                }
            }
        }

        Spacer(Modifier.size(16.dp))
    }
}
