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
fun ListSectionalSettingItem(mainText: String, subText: String? = null, clickListener: (() -> Unit)? = null) {

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = if (clickListener != null && subText != null) {
            Modifier
                .fillMaxWidth()
                .clickable(onClick = clickListener)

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
                text = mainText,
                style = MaterialTheme.typography.body2,
                modifier = Modifier
                    .padding(end = defaultViewPadding),
                color = clickListener?.let {
                    // The primary color follows clickListener alone, so it is applied even while
                    // the row is not yet clickable because subText is null.
                    MaterialTheme.colors.primary
                } ?: MaterialTheme.colors.onBackground

            )

            // A null subText shows a 16dp progress indicator in its place.
            if (subText != null) {
                Text(
                    text = subText,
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
