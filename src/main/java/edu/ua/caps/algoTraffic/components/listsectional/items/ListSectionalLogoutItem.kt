/*
 * Draws a full-width row with a caller-supplied label on the left and a red "Log Out" text button
 * on the right, and only a tap on that button reaches the callback.
 */
package edu.ua.caps.algoTraffic.components.listsectional.items

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersButtonShape

/**
 * Holds no state, so each tap simply calls clickListener and the caller decides what logging out
 * does.
 */
@Composable
fun ListSectionalLogoutItem(
    text: String,
    clickListener: () -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Row (modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = defaultViewPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1F) gives the label all leftover width, keeping the button at its natural
            // size on the right. Start padding is zero because the Row already insets it.
            Text(
                text = text,
                modifier = Modifier
                    .padding(
                        end = defaultViewPadding,
                        start = 0.dp,
                        top = defaultViewPadding,
                        bottom = defaultViewPadding
                    )
                    .weight(1F),
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.body2
            )
            // Clipping before clickable keeps the ripple within the rounded shape. Padding after
            // clickable makes the half-size padding part of the tappable area.
            Text(
                text = "Log Out",
                modifier = Modifier
                    .clip(shape = roundedCornersButtonShape)
                    .clickable(onClick = {
                        clickListener()
                    })
                    .padding(defaultViewPadding / 2),
                color = Color.Red,
                style = MaterialTheme.typography.body2
            )
        }
    }
}
