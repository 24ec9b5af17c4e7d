/*
 * Draws an always-visible, square-cornered placeholder box filled with the background color and
 * swept by a shimmer highlight; its size comes from the modifier passed in, since the box has no
 * content.
 */
package edu.ua.caps.algoTraffic.components.shimmer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer

//Create single Shimmer Item with Custom Size
@Composable
fun ShimmerItem(
    backgroundColor: Color = Color.LightGray,
    shimmerColor: Color = Color.White,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so any size or padding it sets bounds the
    // area the placeholder paints.
    Box(
        modifier = modifier.then(
            Modifier.placeholder(
                visible = true,
                color = backgroundColor,
                shape = RoundedCornerShape(0.dp),
                highlight = PlaceholderHighlight.shimmer(
                    highlightColor = shimmerColor,
                ),
            ),
        ),
    )
}
