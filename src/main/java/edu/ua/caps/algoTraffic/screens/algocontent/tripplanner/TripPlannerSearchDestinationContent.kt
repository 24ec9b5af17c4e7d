/*
 * Adapts the shared trip planner search view for the destination field. Each parameter it takes is
 * passed straight through to TripPlannerSearchComponent. The only thing it adds is fixing the
 * location type to Destination, so a caller of this function cannot pick another type.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.runtime.Composable
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

@Composable
fun TripPlannerSearchDestinationContent(
    locationUtilities: LocationUtilities,
    shouldRequestFocus: Boolean,
    fieldText: SearchableTextState,
    defaultLabel: String,
    recentHistoryResults: List<LocationDestinationItem>,
    displayResults: List<LocationDestinationItem>,
    onBackPressed: () -> Unit,
    onTextValueChanged: (String) -> Unit,
    onItemClicked: (TripPlannerScreenAction) -> Unit
) {
    TripPlannerSearchComponent(
        locationUtilities = locationUtilities,
        shouldRequestFocus = shouldRequestFocus,
        fieldText = fieldText,
        defaultLabel = defaultLabel,
        recentHistoryResults = recentHistoryResults,
        displayResults = displayResults,
        locationDestinationType = LocationDestinationType.Destination,
        onBackPressed = onBackPressed,
        onTextValueChanged = onTextValueChanged,
        onItemClicked = onItemClicked
    )
}
