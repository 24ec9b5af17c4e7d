package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

/**
 * Remove the data for the cameras layer.
 */
internal fun MapViewModel.removeCamerasLayer(mapLayer: MapLayer) {
    // This runs the same removal that storeCamerasLayer runs when a response has no body.
    removeAndSyncSearchDataAndDecodedData(mapLayer)
}
