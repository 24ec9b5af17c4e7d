/*
 * Draws a page indicator as a row of 8dp round dots, colouring the dot whose index equals
 * selectedIndex and leaving the rest in the unselected colour.
 */
package edu.ua.caps.algoTraffic.components.indicators

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A row of [totalDots] dots, the one at [selectedIndex] in [selectedColor], the others in
 * [unselectedColor].
 */
@Composable
fun DotsIndicator(
    totalDots: Int,
    selectedIndex: Int,
    selectedColor: Color,
    unselectedColor: Color,
) {
    Row {
        // With totalDots of zero or less the row stays empty, and a selectedIndex outside 0 until
        // totalDots leaves every dot unselected.
        for (index in 0 until totalDots) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(if (index == selectedIndex) selectedColor else unselectedColor)
            )
            // The 6dp gap goes only between dots, so three dots span 3 × 8dp + 2 × 6dp = 36dp.
            if (index != totalDots - 1) {
                Spacer(modifier = Modifier.size(6.dp))
            }
        }
    }
}
