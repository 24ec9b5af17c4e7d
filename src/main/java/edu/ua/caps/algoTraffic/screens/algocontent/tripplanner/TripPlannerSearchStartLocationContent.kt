/*
 * Wraps the shared trip planner search component for picking a starting location, passing every
 * argument through unchanged and fixing only the destination type to StartLocation.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.runtime.Composable
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

/**
 * Default content for the trip planner Starting location search
 */
@Composable
fun TripPlannerSearchStartLocationContent(
    locationUtilities: LocationUtilities,
    shouldRequestFocus: Boolean = false,
    fieldText: SearchableTextState,
    defaultLabel: String,
    recentHistoryResults: List<LocationDestinationItem>,
    displayResults: List<LocationDestinationItem>,
    onBackPressed: () -> Unit,
    onTextValueChanged: (String) -> Unit,
    onItemClicked: (TripPlannerScreenAction) -> Unit,
) {
    // The destination type is set here rather than taken from the caller, so this wrapper always
    // searches for a start location; shouldRequestFocus is passed on as false unless the caller
    // sets it.
    TripPlannerSearchComponent(
        locationUtilities = locationUtilities,
        shouldRequestFocus = shouldRequestFocus,
        fieldText = fieldText,
        defaultLabel = defaultLabel,
        recentHistoryResults = recentHistoryResults,
        displayResults = displayResults,
        locationDestinationType = LocationDestinationType.StartLocation,
        onBackPressed = onBackPressed,
        onTextValueChanged = onTextValueChanged,
        onItemClicked = onItemClicked
    )
}
