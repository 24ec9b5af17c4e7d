/*
 * Renders a single tappable "My Location" row with an icon inside a padded sectional card. Tapping
 * the row sends the caller an OnClickMyLocation action that wraps a MyLocationItem built from the
 * given locationDestinationType. The card's elevation follows the system dark-theme setting.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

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
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.listsectional.AlgoListSectional
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * The caller receives the same locationDestinationType back inside the click action, so one
 * handler can tell which use of this row was tapped.
 */
@Composable
fun TripPlannerMyLocationComponent(
    locationDestinationType: LocationDestinationType,
    onItemClicked: (TripPlannerScreenAction) -> Unit
){
    // The card gets 4.dp elevation when the system is in dark theme and none in light theme;
    // defaultViewPadding is applied on all four sides.
    return AlgoListSectional(
        startPadding = defaultViewPadding,
        endPadding = defaultViewPadding,
        topPadding = defaultViewPadding,
        bottomPadding = defaultViewPadding,
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp
    ) {
        // clickable comes before padding in the modifier chain, so the padded area around the icon
        // and text also responds to taps.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable {
                    // Each tap builds a new action and item rather than reusing one instance.
                    onItemClicked(
                        TripPlannerScreenAction.OnClickMyLocation(
                            LocationDestinationItem.MyLocationItem(
                                locationDestinationType
                            )
                        )
                    )
                }
                .padding(defaultViewPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_routing_my_location),
                contentDescription = "",
                modifier = Modifier.size(24.dp)
            )
            // The gap between the icon and the text equals defaultViewPadding.
            Spacer(modifier = Modifier.width(defaultViewPadding))
            // weight(1f) gives the column all row width left after the icon and spacer, which
            // bounds the text width.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The label is limited to one line and is cut with an ellipsis if the column is
                // too narrow.
                Text(
                    text = "My Location",
                    color = MaterialTheme.colors.onBackground,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
