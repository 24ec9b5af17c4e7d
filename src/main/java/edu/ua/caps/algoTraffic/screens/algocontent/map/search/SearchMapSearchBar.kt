/*
 * Renders a map search bar by passing a back button, a clear button, a label and the current text
 * to the shared SearchBar. The text arrives as fieldText and leaves only through
 * onTextValueChanged, so the caller owns the query state and must pass each reported value back in
 * for the field to change.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.search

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

@Composable
fun SearchMapSearchBar(
    modifier: Modifier,
    shouldRequestFocus: Boolean,
    fieldText: String,
    defaultLabel: String,
    onBackPressed: () -> Unit,
    onTextValueChanged: (String) -> Unit
) {
    SearchBar(
        modifier = modifier,
        shouldRequestFocus = shouldRequestFocus,
        fieldText = fieldText,
        label = {
            Text(defaultLabel)
        },
        leadingIcon = {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable { onBackPressed() }
            ) {
                // The 24dp icon is centred in a 32dp Box that is clipped to a circle before it is
                // made clickable, so the tap area is larger than the icon and the press ripple
                // stays circular.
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
        onTextValueChanged = onTextValueChanged,
        trailingIcon = {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable {
                        // Clearing reuses the text callback with an empty string instead of a
                        // separate reset hook, so the caller handles a reset the same way it
                        // handles typing.
                        onTextValueChanged("")
                    }
            ) {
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
