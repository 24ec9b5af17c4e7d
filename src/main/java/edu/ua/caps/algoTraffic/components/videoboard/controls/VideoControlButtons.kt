package edu.ua.caps.algoTraffic.components.videoboard.controls

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.ui.theme.getVideoIcon

/**
 * Shows the action a tap would perform, not the current state: the pause icon while playing, the
 * play icon while stopped.
 */
internal val playPauseIcon: @Composable ((Boolean) -> Unit) = { playing ->
    when {
        playing -> {
            Icon(
                painter = painterResource(R.drawable.ic_pause),
                contentDescription = "Pause",
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colors.getVideoIcon()
            )
        }
        else -> {
            // Same 28.dp size and tint as the pause icon, so toggling swaps the glyph without
            // shifting the layout.
            Icon(
                painter = painterResource(R.drawable.ic_play_round),
                contentDescription = "Play",
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colors.getVideoIcon()
            )
        }
    }
}
