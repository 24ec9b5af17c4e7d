/*
 * Defines the app's fixed palette as Compose Color values and the speed bands as raw ARGB Long
 * constants. It also adds Composable extensions on Material Colors for divider and video overlay
 * colors. Only the divider color reads the active palette; the video colors are fixed translucent
 * shades.
 */
package edu.ua.caps.algoTraffic.ui.theme

import androidx.compose.material.Colors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import edu.ua.caps.algoTraffic.utilities.getColor

val algoGreen = Color(0xFF1E824C)
val AlgoGreenLightVersion = Color(0xFF01B561)
val VeryLightGray = Color(0xFFF0F0F0)
val iconColor = Color.Gray
val defaultTextColor = "#FF808080".getColor()
val DarkModeBackgroundColor = Color(0xFF212121)
val defaultImageBackgroundColor = Color(0xFFE5E5E5)
val messageBoardColor = Color(0xFFFF9500)
val carTimeColor = Color(0xFF636366)
val laneGreen = Color(0xFF01B420)
val laneRed = Color(0xFFE53424)
val laneYellow = Color(0xFFFFD600)
val routeUnselected = Color(0xFF8E8E93)
/**
 * Traffic speed bands as ARGB values, slowest to fastest.
 */
const val DarkRedSpeeds = 0xFF9B0000
const val LightRedSpeeds = 0xFFFF3B30
const val YellowSpeeds = 0xFFFFCC00
const val GreenSpeeds = 0xFF34C759

/**
 * Reads isLight from the active Colors, so light palettes get a light gray divider and dark
 * palettes get DarkGray.
 */
@Composable
fun Colors.getDividerColor(): Color = if (isLight) Color(0xFFCCCCCC) else Color.DarkGray

/**
 * An alpha of 0.75 leaves 25% of the video visible through the dark overlay.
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
