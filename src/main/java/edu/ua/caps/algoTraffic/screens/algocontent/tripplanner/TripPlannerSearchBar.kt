/*
 * Wraps the shared SearchBar for trip planning, passing focus, text and the text-change callback
 * straight through and adding a label, a back button on the left and a clear button on the right.
 * It keeps no state of its own. The parent owns the text and must feed each value from
 * onTextValueChanged back in as fieldText.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.components.map.searchbar.SearchBar
import edu.ua.caps.algoTraffic.ui.theme.iconColor

/**
 * Because fieldText is only displayed, typing or clearing shows no change unless the caller stores
 * the new string and recomposes with it.
 */
@Composable
fun TripPlannerSearchBar(
    modifier: Modifier,
    shouldRequestFocus: Boolean,
    fieldText: String,
    defaultLabel: String,
    onBackPressed: () -> Unit,
    onTextValueChanged: (String) -> Unit,
) {
    // The caller's modifier applies to the whole SearchBar, not to the icons.
    SearchBar(
        modifier = modifier,
        shouldRequestFocus = shouldRequestFocus,
        fieldText = fieldText,
        onTextValueChanged = onTextValueChanged,
        label = {
            Text(defaultLabel)
        },
        leadingIcon = {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable { onBackPressed() }
            ) {
                // The 24dp glyph is centred in a 32dp circular box, so the tap area and ripple
                // form a circle slightly larger than the arrow. align(Center) overrides the box's
                // TopStart alignment.
                Icon(
                    imageVector = Icons.Rounded.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .align(Alignment.Center),
                    tint = iconColor
                )
            }
        },
        trailingIcon = {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable { onTextValueChanged("") }
            ) {
                // Reset has no callback of its own. It sends an empty string through
                // onTextValueChanged, so the parent handles it like any other edit that leaves the
                // field empty.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Reset",
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .align(Alignment.Center),
                    tint = iconColor
                )
            }
        }
    )
}
