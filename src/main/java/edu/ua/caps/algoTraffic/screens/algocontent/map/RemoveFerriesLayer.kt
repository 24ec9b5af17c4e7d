package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

/**
 * Remove the data for the ferries layer.
 */
internal fun MapViewModel.removeFerriesLayer(mapLayer: MapLayer) {
    // This runs the same removal that storeFerriesLayer runs when a response has no body.
    removeAndSyncSearchDataAndDecodedData(mapLayer)
}
