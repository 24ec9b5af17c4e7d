/*
 * Draws a full-width header row with a title and an optional close button, placed with a
 * ConstraintLayout. Whether a close callback is given decides both whether the button is drawn and
 * where the title's end edge is linked, so the two checks must stay in step.
 */
package edu.ua.caps.algoTraffic.components.map.layers

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun MapLayersContentTitle(
    text: String,
    onCloseClick: (() -> Unit)? = null
) {
    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
        // Both refs are created every time, but closeIcon is only linked to when onCloseClick is
        // non-null, which is the same case in which the button exists.
        val (titleText, closeIcon) = createRefs()
        Text(
            text = text,
            modifier = Modifier
                .constrainAs(titleText) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    // Without a close button the title spans up to the parent's end
                    end.linkTo(if (onCloseClick == null) parent.end else closeIcon.start)
                    bottom.linkTo(parent.bottom)
                    // fillToConstraints sizes the text to the span between its start and end links
                    // rather than to its content, so a long title stays clear of the button.
                    width = Dimension.fillToConstraints
                }
                .padding(
                    start = defaultViewPadding,
                    top = defaultViewPadding,
                    end = defaultViewPadding
                ),
            color = if (isSystemInDarkTheme()) Color.White else Color.Black,
            style = MaterialTheme.typography.h6
        )

        // Must match the condition used for the title's end link above.
        if (onCloseClick != null) {
            IconButton(
                modifier = Modifier
                    .constrainAs(closeIcon) {
                        // Linking to both the parent's top and bottom centres the button
                        // vertically against the title row.
                        end.linkTo(parent.end)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.wrapContent
                    }
                    .padding(
                        start = defaultViewPadding,
                        top = defaultViewPadding,
                        end = defaultViewPadding
                    ),
                content = {
                    Icon(imageVector = Icons.Default.Clear, contentDescription = "Close")
                },
                onClick = onCloseClick
            )
        }
    }
}
