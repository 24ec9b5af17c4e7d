/*
 * Draws one full-width list row with a text label on the left and a small spinning progress
 * indicator on the right. When a click listener is passed, the whole row becomes clickable and the
 * label uses the primary color. Without one, the label uses the on-background color and the row
 * has no click handling. The private loader composable sizes and centers the spinner.
 */
package edu.ua.caps.algoTraffic.components.listsectional.items

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun ListSectionalLoginLoadingItem(text: String, clickListener: (() -> Unit)? = null) {
    var clickModifier: Modifier = Modifier

    // The clickable modifier is added only when a listener exists, so a row without one gets no
    // ripple or touch handling.
    clickListener?.let { clickModifier = clickModifier.clickable { clickListener() } }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(clickModifier)
            .padding(defaultViewPadding),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            val textColor = if (clickListener == null)
                MaterialTheme.colors.onBackground
            else MaterialTheme.colors.primary

            Text(
                text = text,
                modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = defaultViewPadding,
                        bottom = 0.dp
                    )
                    .weight(1f),
                color = textColor,
                style = MaterialTheme.typography.body2
            )

            Loader()
        }
    }
}

@Composable
private fun Loader() {
    // The 18 dp box caps the indicator's drawn size, keeping it small beside body text.
    Box(modifier = Modifier.size(18.dp), contentAlignment = Alignment.TopStart) {
        CircularProgressIndicator(
            modifier = Modifier
                .background(Color.Transparent)
                .wrapContentSize()
                .align(Alignment.Center),
            strokeWidth = 2.dp,
            strokeCap = StrokeCap.Round
        )
    }
}
