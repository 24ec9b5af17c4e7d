/*
 * Renders the trip planner's search dropdown as two animated sections, "Recent History" and
 * "Suggested Locations", and turns taps on their rows into TripPlannerScreenAction values passed
 * to the caller. The public composable picks a section from the two input lists: suggestions win
 * whenever displayResults has entries, and history appears only when there are no suggestions.
 * Each row resolves its texts from the item's subtype after composition. It maps a tap to a select
 * action, or to a remove action for history entries.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.components.listsectional.AlgoListSectional
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

@Composable
fun TripPlannerSearchResultContent(
    recentHistoryResults: List<LocationDestinationItem>,
    displayResults: List<LocationDestinationItem>,
    onItemClicked: (TripPlannerScreenAction) -> Unit,
) {
    // History shows only when there are no suggestions and there is history, so the two sections
    // do not show together once animations settle. With 0 suggestions and 2 history items it is
    // visible; typing a query that yields 1 suggestion hides it while the suggestions section
    // enters.
    AnimatedVisibility(
        visible = displayResults.isEmpty() && recentHistoryResults.isNotEmpty(),
        enter = fadeIn(animationSpec = tween(durationMillis = 1000)) +
                expandVertically(animationSpec = tween(durationMillis = 1500, easing = LinearEasing)),
        exit = fadeOut(animationSpec = tween(durationMillis = 750)) +
                shrinkVertically(animationSpec = tween(durationMillis = 750, easing = LinearEasing))
    ) {
        // Elevation is 4.dp in dark theme and 0.dp otherwise; the suggestions section below uses
        // the same rule.
        AlgoListSectional(
            title = "Recent History",
            startPadding = defaultViewPadding,
            endPadding = defaultViewPadding,
            elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        ) {
            recentHistoryResults.forEachIndexed { index, it ->
                TripPlannerSearchResultListItem(
                    item = it,
                    onItemClicked = onItemClicked
                )
                // Dividers go only between rows, never after the last, so 3 items produce 2
                // dividers and a single item produces none.
                if (index != recentHistoryResults.lastIndex) {
                    DefaultDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = defaultViewPadding)
                    )
                }
            }
        }
    }

    // Exits take 1000/1500 ms here, longer than the 750 ms exit of the history section above.
    AnimatedVisibility(
        visible = displayResults.isNotEmpty(),
        enter = fadeIn(animationSpec = tween(durationMillis = 1000)) +
                expandVertically(animationSpec = tween(durationMillis = 1500, easing = LinearEasing)),
        exit = fadeOut(animationSpec = tween(durationMillis = 1000)) +
                shrinkVertically(animationSpec = tween(durationMillis = 1500, easing = LinearEasing))
    ) {
        AlgoListSectional(
            title = "Suggested Locations",
            startPadding = defaultViewPadding,
            endPadding = defaultViewPadding,
            elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
        ) {
            displayResults.forEachIndexed { index, it ->
                TripPlannerSearchResultListItem(
                    item = it,
                    onItemClicked = onItemClicked
                )
                // Same between-rows rule as the history list, keyed to displayResults.lastIndex.
                if (index != displayResults.lastIndex) {
                    DefaultDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = defaultViewPadding)
                    )
                }
            }
        }
    }
}

/**
 * Draws one tappable row for any LocationDestinationItem. It shows an icon, a bold main line and
 * an optional second line, plus a remove button for history entries.
 */
@Composable
private fun TripPlannerSearchResultListItem(
    item: LocationDestinationItem,
    onItemClicked: (TripPlannerScreenAction) -> Unit,
) {
    // These holders start as null and are filled by the effect below. On the first frame a row
    // therefore has no text, and its vertical padding is based on a null subtitle.
    val icon = remember { mutableStateOf<Int?>(null) }
    val mainText = remember { mutableStateOf<String?>(null) }
    val subText = remember { mutableStateOf<String?>(null) }

    // Keyed on item, so the texts are recomputed whenever the row receives an item that is not
    // equal to the previous one.
    LaunchedEffect(item) {
        when(item) {
            is LocationDestinationItem.StartLocationItem -> {
                icon.value = item.getIconDrawable()
                mainText.value = item.displayString
                subText.value = item.subDisplayString
            }
            is LocationDestinationItem.DestinationItem -> {
                icon.value = item.getIconDrawable()
                mainText.value = item.displayString
                subText.value = item.subDisplayString
            }
            is LocationDestinationItem.RecentHistoryItem -> {
                icon.value = item.getIconDrawable()
                mainText.value = item.displayString
                subText.value = item.subDisplayString
            }
            else -> {
                icon.value = null
                mainText.value = null
                subText.value = null
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // This when is an expression with no else, so it must cover every subtype; a new
                // LocationDestinationItem subtype needs a branch here.
                val action = when(item) {
                    is LocationDestinationItem.StartLocationItem -> TripPlannerScreenAction.OnClickStartLocation(item)
                    is LocationDestinationItem.DestinationItem -> TripPlannerScreenAction.OnClickDestination(item)
                    is LocationDestinationItem.MyLocationItem -> TripPlannerScreenAction.OnClickMyLocation(item)
                    is LocationDestinationItem.RecentHistoryItem -> when(item.locationDestinationType) {
                        // A history entry is routed by the role it was saved with. An entry
                        // recorded as a start location reselects the start, and one recorded as a
                        // destination reselects the destination.
                        LocationDestinationType.StartLocation -> TripPlannerScreenAction.OnClickStartLocation(item)
                        LocationDestinationType.Destination -> TripPlannerScreenAction.OnClickDestination(item)
                    }
                }
                // Only the action is reported; the caller decides how state changes in response.
                onItemClicked(action)
            }
            .padding(
                horizontal = defaultViewPadding,
                vertical = if (subText.value != null) defaultViewPaddingHalved else defaultViewPadding
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is read from the item on every composition rather than from the remembered
        // state.
        Image(
            painter = painterResource(id = item.getIconDrawable()),
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(defaultViewPadding))
        // Weight 1f lets the text column take the space left after the icon and the optional
        // remove button. Long strings are then cut by ellipsis instead of pushing the button off
        // the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            mainText.value?.let { mainText ->
                Text(
                    text = mainText,
                    color = MaterialTheme.colors.onBackground,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Color.Unspecified lets the subtitle take its color from the surrounding text style
            // instead of onBackground.
            subText.value?.let { subText ->
                Text(
                    text = subText,
                    color = Color.Unspecified,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // Only history entries can be removed. The button sends OnClickRemoveRecentHistoryItem for
        // that item, not the select action that the row's own click would send.
        if (item is LocationDestinationItem.RecentHistoryItem) {
            IconButton(
                onClick = { onItemClicked(TripPlannerScreenAction.OnClickRemoveRecentHistoryItem(item)) }
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_remove_parking_options_24dp_outline),
                    contentDescription = "",
                )
            }
        }
    }
}
