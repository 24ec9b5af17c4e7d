package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

/**
 * Removes the decoded NWS layer
 *
 * @param mapLayer identifies the layer that has had its data removed
 *
 */
internal suspend fun MapViewModel.removeNwsLayer(mapLayer: MapLayer) {
    // Remove all our layer data
    removeAndSyncSearchDataAndDecodedData(mapLayer)
}
