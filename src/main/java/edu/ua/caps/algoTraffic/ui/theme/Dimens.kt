package edu.ua.caps.algoTraffic.ui.theme

import androidx.compose.ui.unit.dp

val logoSize = 48.dp
val defaultViewPadding = 16.dp
/**
 * Kept as a separate literal, so it must be changed together with defaultViewPadding to stay half
 * of it.
 */
val defaultViewPaddingHalved = 8.dp
val defaultAppBarHeight = 56.dp
