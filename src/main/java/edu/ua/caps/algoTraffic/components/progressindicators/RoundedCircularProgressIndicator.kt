/*
 * Wraps Material's indeterminate circular progress indicator with a thin 2dp rounded stroke,
 * passing the caller's modifier through for size and placement.
 */
package edu.ua.caps.algoTraffic.components.progressindicators

import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

/**
 * An indeterminate circular progress indicator with round stroke caps.
 */
@Composable
fun RoundedCircularProgressIndicator(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, strokeWidth = 2.dp, strokeCap = StrokeCap.Round)
}
