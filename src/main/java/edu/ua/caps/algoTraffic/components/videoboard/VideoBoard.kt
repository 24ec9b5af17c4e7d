/*
 * Draws a full-screen black player for a video board. It shows the page at the view model's
 * current page index and layers a header, a "still watching" modal and playback controls on top,
 * each fading in or out. What is visible depends only on two view-model flags, controlsAreVisible
 * and cycleCompletion. Taps toggle the controls flag, and the modal's resume callback returns
 * control to the view model. A lifecycle observer is attached to the current owner and removed
 * when the effect is disposed.
 */
package edu.ua.caps.algoTraffic.components.videoboard

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import edu.ua.caps.algoTraffic.components.videoboard.controls.VideoControls
import edu.ua.caps.algoTraffic.components.videoboard.header.VideoHeader
import edu.ua.caps.algoTraffic.components.videoboard.modal.VideoStillWatchingModal
import edu.ua.caps.algoTraffic.components.videoboard.page.VideoPage
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardViewModel

/**
 * Composable for VideoBoard player UI
 */
@Composable
fun VideoBoard(
    onBackClicked: () -> Unit,
    videoBoard: ATVideoboard,
    videoBoardViewModel: VideoBoardViewModel,
) {
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                // Prevents toggling controls if modal is visible
                detectTapGestures(onTap = {
                    if (!videoBoardViewModel.cycleCompletion) {
                        // Taps are ignored while cycleCompletion is true, so controls cannot be
                        // toggled behind the modal; resuming through the modal is the only way
                        // back.
                        videoBoardViewModel.toggleControlVisibility()
                    }
                })
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Get the current device orientation
        val configuration = LocalConfiguration.current

        // Render the current page
        val page = videoBoard.pages?.getOrNull(videoBoardViewModel.currentPage)
        // getOrNull yields null for a null page list or an index past its end (e.g. currentPage 3
        // with three pages), so no page is drawn instead of throwing.
        if (page != null) {
            // In landscape the second aspectRatio argument is true, so the 16:9 box fits the
            // height first and leaves black bars at the sides; in portrait it fills the width
            // first.
            VideoPage(
                videoBoardViewModel, page, modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    .align(Alignment.Center)
                    .background(Color.Black)
            )
        }

        // The header shows when controls are visible or the cycle is complete, so the back action
        // stays reachable while the modal is up.
        AnimatedVisibility(
            visible = videoBoardViewModel.controlsAreVisible || videoBoardViewModel.cycleCompletion,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Render header
            VideoHeader(
                onBackClicked,
                { videoBoardViewModel.togglePermanentVideoPlayerTitle() },
                videoBoardViewModel.permanentVideoPlayerTitles,
                videoBoard.name
            )
        }

        AnimatedVisibility(
            visible = videoBoardViewModel.cycleCompletion,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            VideoStillWatchingModal { videoBoardViewModel.handleModalOnResumeVideoBoard() }
        }

        // Controls need controlsAreVisible and no cycle completion, so they hide under the modal
        // even if the controls flag is still true; this is the only case where header and controls
        // differ.
        AnimatedVisibility(
            visible = videoBoardViewModel.controlsAreVisible && !videoBoardViewModel.cycleCompletion,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Render controls
            VideoControls(videoBoardViewModel)
        }
    }

    // Remove observer on dispose
    val lifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)
    // Keyed on lifecycleOwner, so when the owner changes, onDispose removes the old observer
    // before one is added to the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {}
                Lifecycle.Event.ON_PAUSE -> {}
                Lifecycle.Event.ON_DESTROY -> {}
                else -> {}
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
