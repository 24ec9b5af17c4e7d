/*
 * Draws one full-width list row with a title above a subtext. When an action is given, the whole
 * row becomes tappable, the title takes the theme's primary color and a trailing icon appears. The
 * one nullable action parameter drives all three choices, so passing null gives a plain row that
 * does not respond to taps.
 */
package edu.ua.caps.algoTraffic.components.listsectional.items

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import edu.ua.caps.algoTraffic.ui.theme.defaultTextColor
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

@Composable
fun ListSectionalTextAndSubtextItem(
    title: String,
    subtext: String,
    action: (() -> Unit)? = null,
    iconRes: Int = R.drawable.ic_chevron_24,
) {
    Box(
        modifier = if (action == null) {
            Modifier.fillMaxWidth()
        } else {
            Modifier
                .fillMaxWidth()
                .clickable(onClick = action)
        },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all the width the icon leaves, so long titles wrap
            // instead of pushing the icon out of the row. The end padding keeps a gap before the
            // icon.
            Column(
                modifier = Modifier
                    .padding(end = defaultViewPadding)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = if (action == null) {
                        MaterialTheme.colors.onBackground
                    } else {
                        MaterialTheme.colors.primary
                    },
                    style = MaterialTheme.typography.body2,
                )

                Text(
                    text = subtext,
                    color = defaultTextColor,
                    style = MaterialTheme.typography.body2,
                )
            }

            // The icon, and so iconRes, is used only for clickable rows.
            if (action != null) {
                // The icon is drawn at 16 dp whatever the drawable's own size.
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = "Go To",
                    modifier = Modifier
                        .size(16.dp),
                    tint = MaterialTheme.colors.onSurface,
                )
            }
        }
    }
}
