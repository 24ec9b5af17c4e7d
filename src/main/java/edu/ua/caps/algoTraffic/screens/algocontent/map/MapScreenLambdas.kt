/*
 * Provides an overlay icon lambda that composes no content.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.runtime.Composable

object MapScreenLambdas {
    val OverlayIcon: @Composable () -> Unit = {}
}
