/*
 * Updates the saved start locations and destinations held in a datastore. Start-location and
 * destination items always pass their geocode through createNewSavedLocationsDatastoreList,
 * whatever removeFromDataStore says. Recent-history items pick their target field from their
 * location type, and either build a list the same way or remove the geocode. Each branch reads the
 * current value and returns its replacement inside one updateData transformation.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationType

/**
 * Updates the stored start locations or destinations by adding or removing
 * geocodes from the datastore.
 */
internal suspend fun TripPlannerViewModel.updateSavedLocationsDatastore(
    locationDestinationItem: LocationDestinationItem,
    removeFromDataStore: Boolean,
) {
    // removeFromDataStore is read only in the RecentHistoryItem branch; the other two branches
    // ignore it.
    when (locationDestinationItem) {
        is LocationDestinationItem.StartLocationItem -> {
            // The lambda returns a new copy with just one field replaced, so the other saved list
            // is carried over unchanged.
            dataStore.updateData {
                it.copy(
                    savedStartLocations =
                        createNewSavedLocationsDatastoreList(
                            it.copy().savedStartLocations.toMutableList(),
                            locationDestinationItem.geocode,
                        ),
                )
            }
        }
        is LocationDestinationItem.DestinationItem -> {
            dataStore.updateData {
                it.copy(
                    savedDestinations =
                        createNewSavedLocationsDatastoreList(
                            it.copy().savedDestinations.toMutableList(),
                            locationDestinationItem.geocode,
                        ),
                )
            }
        }
        is LocationDestinationItem.RecentHistoryItem -> {
            dataStore.updateData { savedLocations ->
                val listToAddTo =
                    when (locationDestinationItem.locationDestinationType) {
                        LocationDestinationType.StartLocation -> {
                            savedLocations
                                .copy()
                                .savedStartLocations
                                .toMutableList()
                        }
                        LocationDestinationType.Destination -> {
                            savedLocations
                                .copy()
                                .savedDestinations
                                .toMutableList()
                        }
                    }

                val newList =
                    if (!removeFromDataStore) {
                        createNewSavedLocationsDatastoreList(
                            listToAddTo,
                            locationDestinationItem.geocode,
                        )
                    } else {
                        // remove drops only the first matching geocode and leaves the list as it
                        // was when the geocode is absent.
                        listToAddTo.remove(locationDestinationItem.geocode)
                        listToAddTo
                    }

                // Only the field chosen above is replaced; the other saved list stays as stored.
                when (locationDestinationItem.locationDestinationType) {
                    LocationDestinationType.StartLocation -> {
                        savedLocations.copy(savedStartLocations = newList)
                    }
                    LocationDestinationType.Destination -> {
                        savedLocations.copy(savedDestinations = newList)
                    }
                }
            }
        }
    }
}
