/*
 * Draws one full-width list row of text that can be tapped only when a click handler is given.
 * Whether onClick is null decides three things together: the clickable modifier on the outer box,
 * the text colour (primary or onBackground), and whether the trailing icon is drawn.
 */
package edu.ua.caps.algoTraffic.components.listsectional.items

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun ListSectionalDefaultMenuItem(
    itemText: String,
    onClick: (() -> Unit)? = null,
    clickableIconResource: Int = R.drawable.ic_chevron_24
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .let {
                // The click modifier is added only when a handler exists, so rows without one take
                // no taps and show no press feedback.
                return@let if (onClick != null) {
                    it.clickable(onClick = onClick)
                } else {
                    it
                }
            }
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // weight(1f) gives the text all the width the icon leaves, so long text wraps instead
            // of pushing the icon out of the row.
            Text(
                text = itemText,
                modifier = Modifier
                    .padding(end = defaultViewPadding)
                    .weight(1f),
                color = if (onClick != null) {
                    MaterialTheme.colors.primary
                } else {
                    MaterialTheme.colors.onBackground
                },
                style = MaterialTheme.typography.body2
            )

            if (onClick != null) {
                // clickableIconResource is read only here, so passing it with a null onClick has
                // no effect.
                Icon(
                    painter = painterResource(clickableIconResource),
                    contentDescription = "Go To",
                    modifier = Modifier
                        .size(16.dp),
                    tint = MaterialTheme.colors.onSurface
                )
            }
        }

    }

}
