/*
 * Holds corner shapes. The Material Shapes set is passed to MaterialTheme by AlgoTrafficTheme, and
 * the standalone 20 dp and 8 dp rounded shapes are for direct use.
 */
package edu.ua.caps.algoTraffic.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
val roundedCornersListSectionShape = RoundedCornerShape(20.dp)
val roundedCornersButtonShape = RoundedCornerShape(20.dp)
/**
 * Rounds only the top corners, matching RoundedCornersBottomShape below.
 */
val roundedCornersTopShape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
val RoundedCornersBottomShape = RoundedCornerShape(bottomEnd = 20.dp, bottomStart = 20.dp)
val roundedCornersCameraShape = RoundedCornerShape(8.dp)
