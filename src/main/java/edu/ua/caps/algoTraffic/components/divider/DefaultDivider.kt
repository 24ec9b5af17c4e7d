package edu.ua.caps.algoTraffic.components.divider

import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import edu.ua.caps.algoTraffic.ui.theme.getDividerColor

/**
 * The app's one-pixel divider in the palette's divider colour.
 */
@Composable
fun DefaultDivider(modifier: Modifier = Modifier) {
    Divider(modifier = modifier, color = MaterialTheme.colors.getDividerColor())
}
