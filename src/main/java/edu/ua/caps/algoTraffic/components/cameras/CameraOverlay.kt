/*
 * Draws up to two single-line white captions, a title over a subtitle, for a camera view. Each
 * caption's text comes from getAnnotatedString, which gets the caption, a bold black-on-yellow
 * span style and the optional highlight string. Each caption's padding depends on whether the
 * other caption is present, so the stacked pair keeps 4dp at its outer top and bottom.
 */
package edu.ua.caps.algoTraffic.components.cameras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import edu.ua.caps.algoTraffic.utilities.getAnnotatedString

@Composable
fun CameraOverlay(
    modifier: Modifier = Modifier,
    highlightString: String? = null,
    // first line of text
    title: String?,
    // second line of text
    subtitle: String?,
) {

    // With both captions absent, nothing is composed, not even the empty Column.
    if (title == null && subtitle == null) return

    // The style is built once and reused for both captions across recompositions.
    val style = remember {
        SpanStyle(
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            background = Color.Yellow,
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        title?.let {
            // Keyed on whether the subtitle is missing. A lone title gets 4dp above and below. A
            // title over a subtitle drops its bottom padding, so no gap is added between the
            // lines.
            val modifierTop = remember(subtitle == null) {
                if (subtitle == null) {
                    Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                } else {
                    Modifier.padding(
                        start = 8.dp,
                        top = 4.dp,
                        end = 8.dp,
                    )
                }
            }
            Text(
                text = getAnnotatedString(title, style, highlightString),
                modifier = modifierTop,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        subtitle?.let {
            // Mirrors the title's padding. A subtitle under a title has no top padding, and a lone
            // subtitle gets 4dp above and below.
            val modifierBottom = remember(title == null) {
                if (title == null) {
                    Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                } else {
                    Modifier.padding(
                        start = 8.dp,
                        end = 8.dp,
                        bottom = 4.dp,
                    )
                }
            }
            // Smaller and not bold, so it reads as secondary, and cut to one line with an
            // ellipsis.
            Text(
                text = getAnnotatedString(subtitle, style, highlightString),
                modifier = modifierBottom,
                overflow = TextOverflow.Ellipsis,
                color = Color.White,
                fontSize = 10.sp,
                maxLines = 1,
            )
        }
    }

}
