/*
 * Removes a map layer's data through the view model's combined search-and-decoded-data removal.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

internal fun MapViewModel.removeLayerFromStateFacilities(mapLayer: MapLayer) =
    removeAndSyncSearchDataAndDecodedData(mapLayer)
