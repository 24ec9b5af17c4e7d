package edu.ua.caps.algoTraffic.components.text.scrollable

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Define properties for gradient
 *
 * @property color The color of the gradient
 * @property length The length of the gradient
 * @constructor Create a gradient edge
 */
data class GradientEdge(val color: Color = Color.White, val length: Dp = 40.dp)
