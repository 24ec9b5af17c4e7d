package edu.ua.caps.algoTraffic.components.listsectional.items

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.components.progressindicators.RoundedCircularProgressIndicator
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * Composable for a simple Text With a setting descriptor
 */
@Composable
fun ListSectionalSettingItem(itemText: String, itemHelpText: String? = null, onClick: (() -> Unit)? = null) {

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = if (onClick != null && itemHelpText != null) {
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)

        } else {
            Modifier.fillMaxWidth()
        }
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding)
        ) {
            // the text describing what setting this corresponds to
            Text(
                text = itemText,
                style = MaterialTheme.typography.body2,
                modifier = Modifier
                    .padding(end = defaultViewPadding),
                color = onClick?.let {
                    // The primary color follows onClick alone, so it is applied even while
                    // the row is not yet clickable because itemHelpText is null.
                    MaterialTheme.colors.primary
                } ?: MaterialTheme.colors.onBackground

            )

            // A null itemHelpText shows a 16dp progress indicator in its place.
            if (itemHelpText != null) {
                Text(
                    text = itemHelpText,
                    style = MaterialTheme.typography.body2
                )
            } else {
                RoundedCircularProgressIndicator(
                    modifier = Modifier
                        .background(Color.Transparent)
                        .size(16.dp)
                )
            }
        }
    }
}
