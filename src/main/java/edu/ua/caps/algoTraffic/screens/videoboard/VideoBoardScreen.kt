/*
 * Shows a video board filling the screen and passes the supplied board, or a fallback when it is
 * null, to the view model whenever that argument changes. While the screen is in composition, a
 * lifecycle observer hides the status bar on resume in landscape and shows it again on pause or
 * destroy. The board is drawn from the view model's own videoBoard state rather than the
 * parameter, and a centered spinner is overlaid while the model reports it is loading due to
 * authentication.
 */
package edu.ua.caps.algoTraffic.screens.videoboard

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import edu.ua.caps.algoTraffic.AuthAction
import edu.ua.caps.algoTraffic.components.videoboard.VideoBoard
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.utilities.findActivity
import kotlin.reflect.KFunction1

/**
 * Fallback board used both when no board is passed in and when the view model has no board yet,
 * with id 1, no name or pages and a pageOnSeconds of 60.
 */
val defaultVideoboard = ATVideoboard(id = 1, name = null, pages = null, pageOnSeconds = 60)

/**
 * VideoBoardScreen is a composable function that represents the screen for displaying a video board in the application.
 * @param authAction Function for change authentification state
 * @param videoboard The ATVideoboard object to display.
 * @param model The VideoBoardViewModel model for handling business logic.
 */
@Composable
fun VideoBoardScreen(authAction: KFunction1<AuthAction, Unit>, videoboard: ATVideoboard?, model: VideoBoardViewModel = hiltViewModel()) {

    val context = LocalContext.current

    val enableFullscreen = true

    // Keyed on the parameter, so the board is handed to the model again only when a different
    // videoboard arrives, not on every recomposition.
    LaunchedEffect(videoboard) {
        model.provideVideoBoard(videoboard?: defaultVideoboard, authAction)
    }

    val systemUiController = rememberSystemUiController()
    val configuration = LocalConfiguration.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keeps the latest lifecycle owner, so the effect below re-registers its observer when the
    // owner changes.
    val currentLifeCycleOwner by rememberUpdatedState(lifecycleOwner)

    //Put screen into immersive mode using status bar.
    if (enableFullscreen) {
        DisposableEffect(key1 = currentLifeCycleOwner) {
            val lifecycle = currentLifeCycleOwner.lifecycle
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_RESUME -> {
                            // The status bar is hidden only when the orientation is landscape at
                            // resume time; in portrait it is left unchanged.
                            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                                systemUiController.isStatusBarVisible = false
                        }

                        // Pause and destroy both bring the status bar back, so other screens are
                        // not left without it.
                        Lifecycle.Event.ON_PAUSE,
                        Lifecycle.Event.ON_DESTROY -> {
                            systemUiController.isStatusBarVisible = true
                        }

                        else -> Unit
                    }
                }
            }
            lifecycle.addObserver(observer)
            // Detaching the observer stops status bar changes once this screen leaves composition
            // or the owner changes.
            onDispose {
                lifecycle.removeObserver(observer)
            }
        }
    }
    Box (modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart){
        // Back handling goes through the hosting activity, and nothing happens if no activity is
        // found.
        VideoBoard(
            onBackClicked = { context.findActivity()?.onBackPressed() },
            videoBoard = model.videoBoard.value ?: defaultVideoboard,
            videoBoardViewModel = model,
        )

        // Display loading spinner while loading due to authentication
        if (model.isLoadingDueToAuth) {
            // Drawn after VideoBoard inside the Box, so the spinner sits on top of the board.
            CircularProgressIndicator(modifier = Modifier
                .background(Color.Transparent).wrapContentSize().align(Alignment.Center)
            )
        }

    }

}
