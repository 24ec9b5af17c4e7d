package edu.ua.caps.algoTraffic.ui.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import edu.ua.caps.algoTraffic.utilities.getColor

val AlgoGreen = Color(0xFF1E824C)
val AlgoGreenLightVersion = Color(0xFF01B561)
val VeryLightGray = Color(0xFFF0F0F0)
val IconColor = Color.Gray
/**
 * Parsed from an ARGB hex string rather than built with Color(); the leading FF is full opacity.
 */
val DefaultTextColor = "#FF808080".getColor()
val DarkModeBackgroundColor = Color(0xFF212121)
val DefaultImageBackgroundColor = Color(0xFFE5E5E5)
val MessageBoardColor = Color(0xFFFF9500)
val CarTimeColor = Color(0xFF636366)
val LaneGreen = Color(0xFF01B420)
val LaneRed = Color(0xFFE53424)
val LaneYellow = Color(0xFFFFD600)
val RouteUnselected = Color(0xFF8E8E93)

/**
 * Only the divider follows the active palette's isLight; the video colors below stay fixed in both
 * themes.
 */
val Colors.dividerColor: Color
    @Composable
    get() = if (isLight) Color(0xFFCCCCCC) else Color.DarkGray

/**
 * copy(alpha) replaces the literal's FF alpha, so this draws at 75% opacity.
 */
val Colors.videoOverlay: Color
    @Composable
    get() = Color(0xFF1E1E1E).copy(alpha = 0.75f)

val Colors.videoIcon: Color
    @Composable
    get() = Color(0xFFEBEBF5).copy(alpha = 0.6f)

val Colors.videoOverlayWithinVideoPlayer: Color
    @Composable
    get() = Color.Black.copy(alpha = 0.5f)
