/*
 * Holds two composable lambdas scoped to LazyItemScope, so a lazy list can render either one as an
 * item while camera data loads or after loading fails.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.cameras

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import edu.ua.caps.algoTraffic.R

object CamerasScreenLambdas {
    /**
     * The spinner is painted on the theme background, and wrapContentSize keeps it at its natural
     * size inside the item.
     */
    val CamerasLoadingState: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier
                .background(MaterialTheme.colors.background)
                .wrapContentSize()
        )
    }

    /**
     * The text is read from string resources.
     */
    val CamerasFailureState: @Composable LazyItemScope.() -> Unit = {
        Text(text = stringResource(id = R.string.cameras_failure_state_message))
    }
}
