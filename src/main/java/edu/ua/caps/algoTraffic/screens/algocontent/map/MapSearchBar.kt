/*
 * Renders a map search bar by delegating to SearchBar, showing the caller's text as a label rather
 * than as editable text. A logo sits on the leading side and a help icon on the trailing side.
 * Each icon gets a click modifier only when its callback is non-null; otherwise it is
 * display-only.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.map.searchbar.SearchBar
import edu.ua.caps.algoTraffic.ui.theme.iconColor

/**
 * Only onSearchBarClick is required; passing null for either icon callback leaves that icon drawn
 * but not clickable.
 */
@Composable
fun MapSearchBar(
    modifier: Modifier,
    fieldText: String,
    onLegendIconClick: (() -> Unit)?,
    onAlgoIconClick: (() -> Unit)?,
    onSearchBarClick: () -> Unit,
) {

    // The empty onTextValueChanged drops typed input, so fieldText only ever shows as the label,
    // and onSearchBarClick is passed as onSearchBarClick.
    SearchBar(
        modifier = modifier,
        onTextValueChanged = { },
        fieldText = "",  // the text stays empty; the field text is only shown as label
        onSearchBarClick = onSearchBarClick,
        label = {
            Text(
                fieldText
            )
        },
        leadingIcon = {
            Image(
                painter = painterResource(R.drawable.algo_logo_256),
                contentDescription = "Leading Logo",
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .then(
                        if (onAlgoIconClick != null) Modifier.clickable {
                            // The null check smart-casts the parameter so it can be called
                            // directly. Because clip comes before clickable, the press indication
                            // stays inside the 32 dp circle.
                            onAlgoIconClick()
                        } else Modifier
                    )
            )
        },
        trailingIcon = {
            Icon(
                painter = painterResource(R.drawable.ic_help),
                contentDescription = "Map Legend",
                tint = iconColor,
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .then(
                        if (onLegendIconClick != null) Modifier.clickable {
                            // This uses the same pattern as the logo. With null, the help icon
                            // still renders but ignores taps.
                            onLegendIconClick()
                        } else Modifier
                    )
            )
        },
    )
}
