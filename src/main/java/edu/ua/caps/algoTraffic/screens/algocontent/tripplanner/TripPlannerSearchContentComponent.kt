/*
 * Builds a full-screen trip planner search view, with a search bar on top and a results list under
 * it, stacked in one column. The composable keeps no state of its own. It passes the caller's
 * focus flag, text, label and callbacks to the bar, and the two result lists, the destination type
 * and the click callback to the results. The shown text is read from fieldText, while typed text
 * leaves through onTextValueChanged, so the text flows in and out by separate paths.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.removeFocusOnOtherTouch
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

@Composable
fun TripPlannerSearchComponent(
    locationUtilities: LocationUtilities,
    shouldRequestFocus: Boolean,
    fieldText: SearchableTextState,
    defaultLabel: String,
    recentHistoryResults: List<LocationDestinationItem>,
    displayResults: List<LocationDestinationItem>,
    locationDestinationType: LocationDestinationType,
    onBackPressed: () -> Unit,
    onTextValueChanged: (String) -> Unit,
    onItemClicked: (TripPlannerScreenAction) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().removeFocusOnOtherTouch(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TripPlannerSearchBar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(defaultViewPadding),
            shouldRequestFocus = shouldRequestFocus,
            fieldText = fieldText.textState.value.orEmpty(),
            defaultLabel = defaultLabel,
            onBackPressed = onBackPressed,
            onTextValueChanged = onTextValueChanged
        )
        // Comes after the bar in the column, so the results appear below it; both lists are passed
        // along unchanged.
        TripPlannerSearchResults(
            locationDestinationType = locationDestinationType,
            locationUtilities = locationUtilities,
            onItemClicked = onItemClicked,
            recentHistoryResults = recentHistoryResults,
            displayResults = displayResults
        )
    }
}
