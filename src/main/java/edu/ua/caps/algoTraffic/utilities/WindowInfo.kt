/*
 * Sorts the current window into size buckets using the dp width and height from the Compose
 * configuration, and returns those buckets with the raw dp size. Width and height use different
 * thresholds. The function reads LocalConfiguration.current, so a configuration change such as a
 * rotation gives a new result on the next recomposition.
 */
package edu.ua.caps.algoTraffic.utilities

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The size classes and size in dp of the current window.
 */
data class WindowInfo(
    val windowWidthClass: WindowType,
    val windowHeightClass: WindowType,
    val screenWidth: Dp,
    val screenHeight: Dp,
) {
    /**
     * Constants are ordered from smallest to largest, so their ordinals rise with size.
     */
    enum class WindowType { Mini, Compact, Medium, Expanded }
}

@Composable
fun rememberWindowInfo(): WindowInfo {
    val configuration = LocalConfiguration.current

    // Width cutoffs are 350, 600 and 840 dp, and each bound belongs to the larger class. For
    // example, 411 dp gives Compact and exactly 600 dp gives Medium.
    val windowWidthClass = if (configuration.screenWidthDp < 350) {
        WindowInfo.WindowType.Mini
    } else if (configuration.screenWidthDp < 600) {
        WindowInfo.WindowType.Compact
    } else if (configuration.screenWidthDp < 840) {
        WindowInfo.WindowType.Medium
    } else {
        WindowInfo.WindowType.Expanded
    }

    // Height uses lower cutoffs of 300 and 480 dp but the same 840. For example, a height of 700
    // dp gives Medium.
    val windowHeightClass = if (configuration.screenHeightDp < 300) {
        WindowInfo.WindowType.Mini
    } else if (configuration.screenHeightDp < 480) {
        WindowInfo.WindowType.Compact
    } else if (configuration.screenHeightDp < 840) {
        WindowInfo.WindowType.Medium
    } else {
        WindowInfo.WindowType.Expanded
    }

    return WindowInfo(
        windowWidthClass = windowWidthClass,
        windowHeightClass = windowHeightClass,
        screenWidth = configuration.screenWidthDp.dp,
        screenHeight = configuration.screenHeightDp.dp,
    )
}
