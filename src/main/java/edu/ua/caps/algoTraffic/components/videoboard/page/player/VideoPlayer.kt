/*
 * Plays a network video stream in a platform VideoView hosted inside Compose, keeping playback in
 * step with a view model's playing flag and current page and with the host lifecycle. Per stream
 * URL, one view and one BufferingState are remembered and shared by every effect, listener and the
 * layout. A page change releases the old playback, sets the new URI, attaches listeners and then
 * starts or pauses. Info events toggle the buffering flag that drives the spinner, and errors hide
 * the spinner and are reported as handled.
 */
package edu.ua.caps.algoTraffic.components.videoboard.page.player

import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import edu.ua.caps.algoTraffic.components.cameras.CameraOverlay
import edu.ua.caps.algoTraffic.screens.videoboard.VideoBoardViewModel
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersCameraShape
import edu.ua.caps.algoTraffic.ui.theme.videoOverlayWithinVideoPlayer

/**
 * VideoPlayer is a composable that plays a video from a URL in a VideoView.
 * When the composable is launched, it disables the focus and click events on the VideoView.
 * It displays a loading spinner while the video is buffering.
 * It also sets up listeners to handle video buffering and errors.
 */
@Composable
fun VideoPlayer(
    videoBoardViewModel: VideoBoardViewModel,
    streamUrl: String,
    title: String? = null,
    subtitle: String? = null,
    modifier: Modifier
) {
    // Keying on streamUrl drops the remembered view and buffering state when the URL changes, so a
    // new stream gets a fresh view instead of the old player.
    key(streamUrl) {
        val context = LocalContext.current
        // remember keeps this single view across recompositions; the effects and the AndroidView
        // below all act on this same instance.
        val view = remember {
            ScalableVideoView(context).apply {
                setFocusable(false)
                setClickable(false)
            }
        }

        // Written only by the player listeners and read at the spinner check below.
        val state = remember { BufferingState() }

        // Runs on first composition and on every currentPage change. Release comes first because
        // releasePlayer clears the info listener; attaching listeners after it keeps buffering
        // events working for the new URI.
        LaunchedEffect(videoBoardViewModel.currentPage) {
            releasePlayer(view)
            val uri = Uri.parse(streamUrl)
            view.setVideoURI(uri)
            addListenersToPlayer(view, state)
            if (videoBoardViewModel.isPlaying) startPlayer(view)
            else pausePlayer(view)
        }

        /**
         * Actively start/pause the player based on [VideoBoardViewModel.isPlaying].
         *
         * @see VideoBoardViewModel.isPlaying
         */
        LaunchedEffect(videoBoardViewModel.isPlaying) {
            // Follows later changes of isPlaying without reloading the stream, unlike the page
            // effect.
            if (videoBoardViewModel.isPlaying) startPlayer(view)
            else pausePlayer(view)
        }

        // Keying the effect on the current owner re-registers the observer on the new lifecycle
        // whenever the owner changes.
        val lifecycleOwnerState = rememberUpdatedState(LocalLifecycleOwner.current)

        DisposableEffect(lifecycleOwnerState.value) {
            val lifecycle = lifecycleOwnerState.value.lifecycle
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        // Restarts on resume only if the model still says playing, so a paused
                        // video stays paused after returning to the app.
                        Lifecycle.Event.ON_RESUME -> {
                            if (videoBoardViewModel.isPlaying) {
                                startPlayer(view)
                            }
                        }
                        Lifecycle.Event.ON_PAUSE -> pausePlayer(view)
                        // Other events fall to the else branch, which only evaluates the event
                        // name and changes nothing.
                        Lifecycle.Event.ON_DESTROY -> releasePlayer(view)
                        else -> event.name
                    }
                }
            }
            lifecycle.addObserver(observer)
            // Removing the observer on dispose stops it from driving a view that has left the
            // composition.
            onDispose {
                lifecycle.removeObserver(observer)
            }
        }

        // Releases the player when the page changes or this composable leaves; this disposal runs
        // before the page effect sets up the next stream.
        DisposableEffect(videoBoardViewModel.currentPage) {
            onDispose {
                releasePlayer(view)
            }
        }

        BoxWithConstraints(
            modifier
        ) {
            // The factory returns the remembered view rather than creating one, so the hosted view
            // is the one the effects control.
            AndroidView(
                factory = {
                    view
                },
                modifier = modifier
            )

            // The title overlay shows when titles are set to stay permanently or when the controls
            // are visible.
            AnimatedVisibility(
                visible = videoBoardViewModel.permanentVideoPlayerTitles || videoBoardViewModel.controlsAreVisible,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                val overlayModifier = Modifier
                    .padding(8.dp)
                    .clip(roundedCornersCameraShape)
                    .background(MaterialTheme.colors.videoOverlayWithinVideoPlayer)
                CameraOverlay(
                    modifier = overlayModifier,
                    title = title,
                    subtitle = subtitle,
                )
            }

            // The spinner needs both flags, so a paused video that reports buffering shows no
            // spinner.
            if (state.isBuffering.value && videoBoardViewModel.isPlaying) {
                BufferingView()
            }
        }
    }
}

private fun addListenersToPlayer(playerView: VideoView, bufferingState: BufferingState) {

    playerView.setOnInfoListener(onInfoListener(bufferingState))
    // The spinner is hidden before delegating, so a failed stream never leaves it spinning. A true
    // result marks the error handled, so VideoView shows no error dialog of its own.
    playerView.setOnErrorListener { player, what, extra ->
        bufferingState.hideBuffering()
        onErrorListener().onError(player, what, extra)
    }
}

/**
 * Wrap pause in a satellite function
 */
internal fun pausePlayer(view: VideoView) {
    view.pause()
}

/**
 * Wrap start in a satellite function
 */
internal fun startPlayer(view: VideoView) {
    // resume() reopens the video after a previous suspend()
    view.start()
    view.resume()
}

/**
 * Wrap stopPlayback in a satellite function
 */
internal fun releasePlayer(view: VideoView) {
    // Clearing the info listener keeps late buffering events from the stopped player from changing
    // the spinner state.
    view.stopPlayback()
    // This will free up the stream from the device if possible.
    view.suspend()
    view.setOnInfoListener(null)
}

private fun onInfoListener(bufferingState: BufferingState): MediaPlayer.OnInfoListener {
    return object : MediaPlayer.OnInfoListener {
        override fun onInfo(player: MediaPlayer, state: Int, extra: Int): Boolean {
            // Returns true for the three handled codes and false for any other. Rendering start
            // also hides the spinner, since a first frame means data is arriving.
            when (state) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    bufferingState.showBuffering()
                    return true
                }
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    bufferingState.hideBuffering()
                    return true
                }
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    bufferingState.hideBuffering()
                    return true
                }
                else -> {
                    return false
                }
            }
        }
    }
}

@Composable
private fun BufferingView() {
    // The Box fills the player area, and align(Center) on the indicator overrides the box's
    // TopStart alignment.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        CircularProgressIndicator(
            modifier = Modifier
                .background(Color.Transparent)
                .wrapContentSize()
                .align(Alignment.Center),
        )
    }
}

/**
 * Reports every error as handled, whatever its codes.
 */
private fun onErrorListener(): MediaPlayer.OnErrorListener =
        MediaPlayer.OnErrorListener { _, _, _ ->
            true
        }
