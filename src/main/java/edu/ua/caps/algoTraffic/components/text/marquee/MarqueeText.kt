/*
 * Renders one line of text as a full-width bordered, coloured band whose content scrolls sideways
 * through Compose's experimental basicMarquee.
 */
package edu.ua.caps.algoTraffic.components.text.marquee

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

/**
 * One line of [text] that scrolls sideways without end, [speed] a second, on a band of
 * [backgroundMarqueeColor] framed in [borderMarqueeColor].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MarqueeText(
    text: String,
    speed: Dp,
    fontColor: Color,
    backgroundMarqueeColor: Color,
    borderMarqueeColor: Color,
) {
    // The order of the modifiers matters. Border and background come before padding, so they cover
    // the whole padded band. basicMarquee comes last, so only the text inside the padding moves.
    // Int.MAX_VALUE iterations keeps the loop running, and maxLines = 1 keeps the text on the
    // single line that the marquee scrolls.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, borderMarqueeColor)
            .background(backgroundMarqueeColor)
            .padding(defaultViewPaddingHalved)
            .basicMarquee(iterations = Int.MAX_VALUE, velocity = speed),
        color = fontColor,
        maxLines = 1,
    )
}
