package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import android.location.Location
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType

/**
 * Handles the LocationDestinationT type OnChange search requests timer completion (bufferTimer).
 * @param type LocationDestinationT
 * @param query name or generic description of Address/Street/City
 */
suspend fun TripPlannerViewModel.handleLocationDestinationBufferTimer(
    type: LocationDestinationType,
    query: String?,
    location: Location?,
) {
    // Query and location may be null and are passed through unchanged to getLocationData.
    getLocationData(type, query, location)
}
