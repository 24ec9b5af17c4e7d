/*
 * Adds a drawing modifier that paints the content and then a translucent grey thumb on top, sized
 * and placed from a ScrollState.
 */
package edu.ua.caps.algoTraffic.components.scrollbar

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws a thin scrollbar thumb along the right edge for [state], only while there is something to
 * scroll.
 */
fun Modifier.drawVerticalScrollbar(state: ScrollState): Modifier = drawWithContent {
    drawContent()
    // Skips the thumb when nothing scrolls or maxValue is still Int.MAX_VALUE, which also keeps
    // the divisions below off zero.
    if (state.maxValue > 0 && state.maxValue < Int.MAX_VALUE) {
        val viewport = size.height
        val total = viewport + state.maxValue
        // With a 1000px viewport and maxValue 3000, total is 4000 and the thumb is 250px; at value
        // 1500 its top is 750 × 1500 / 3000 = 375px.
        val thumbHeight = viewport * viewport / total
        val thumbTop = (viewport - thumbHeight) * state.value / state.maxValue
        val width = 3.dp.toPx()
        drawRect(
            color = Color.Gray.copy(alpha = 0.5f),
            topLeft = Offset(size.width - width, thumbTop),
            size = Size(width, thumbHeight),
        )
    }
}
