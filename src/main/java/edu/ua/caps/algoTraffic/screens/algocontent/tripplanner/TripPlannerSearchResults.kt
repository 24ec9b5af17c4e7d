package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

/**
 * Layout for the trip planner UI results
 *
 * @param locationDestinationType The type of location destination
 * @param locationUtilities The location manager, that contains the latest location, and location utilities.
 * @param recentHistoryResults The list of recent search result history
 * @param displayResults The list of search results, contains a list of [LocationDestinationItem]'s
 * @param onItemClicked The action to perform when an item is clicked
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun TripPlannerSearchResults(
    locationDestinationType: LocationDestinationType,
    locationUtilities: LocationUtilities,
    recentHistoryResults: List<LocationDestinationItem>,
    displayResults: List<LocationDestinationItem>,
    onItemClicked: (TripPlannerScreenAction) -> Unit,
) {
    // Recomposes whenever lastLocation emits. A null value means there is no location yet, which
    // hides the my-location row below.
    val locationState = locationUtilities.lastLocation.collectAsState()
    val listState = rememberLazyListState()

    // The banner shows if any one permission in the list is missing, even when the others are
    // granted.
    val permissionsState = rememberMultiplePermissionsState(permissions = LocationUtilities.LIST_OF_LOCATION_PERMISSIONS)


    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This is a search results permission notification component
        if (permissionsState.allPermissionsGranted.not()){
            TripPlannerPermissionsNotification(
                modifier = Modifier.padding(horizontal = defaultViewPadding)
            )
        }

        // Compose the search results list
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ){
            // All rows sit in one item, so they compose together rather than one by one as they
            // scroll into view. Scroll state then only ever has index 0.
            item {
                // The user's current location
                // Only display it if the location is not null
                if (locationState.value != null) {
                    // Shown above the history and results whenever a location exists, whether or
                    // not there is any search text.
                    TripPlannerMyLocationComponent(locationDestinationType = locationDestinationType, onItemClicked = onItemClicked)
                }

                // The recent history and search results
                TripPlannerSearchResultContent(recentHistoryResults, displayResults, onItemClicked)
            }
        }
    }
}
