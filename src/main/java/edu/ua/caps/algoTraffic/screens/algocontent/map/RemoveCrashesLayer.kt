package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

/**
 * Remove the data for the crashes layer.
 */
internal fun MapViewModel.removeCrashesLayer(mapLayer: MapLayer) {
    // This runs the same removal that storeCrashesLayer runs when a response has no body.
    removeAndSyncSearchDataAndDecodedData(mapLayer)
}
