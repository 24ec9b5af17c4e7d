package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.datastoremodels.SavedLocations

import kotlinx.coroutines.withContext

/** Used by the [dataStore] collect flow of cached saved locations */
internal suspend fun TripPlannerViewModel.collectSavedLocationsFlow(savedLocations: SavedLocations) =
    withContext(dispatcher.main) {
        // Hops to the main dispatcher, so the cache and recent-history state are written there,
        // whatever thread the flow emits on.
        setCachedSavedLocations(savedLocations)
    }
