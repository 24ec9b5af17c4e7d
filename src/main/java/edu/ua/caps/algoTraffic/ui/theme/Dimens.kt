package edu.ua.caps.algoTraffic.ui.theme

import androidx.compose.ui.unit.dp

val logoSize = 48.dp
val DefaultViewPadding = 16.dp
/**
 * Kept as a separate literal, so it must be changed together with DefaultViewPadding to stay half
 * of it.
 */
val DefaultViewPaddingHalved = 8.dp
val DefaultAppBarHeight = 56.dp
