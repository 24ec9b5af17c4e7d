package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

/**
 * Remove the data for the incidents layer.
 */
internal fun MapViewModel.removeIncidentsLayer(mapLayer: MapLayer) {
    // This runs the same removal that storeIncidentsLayer runs when a response has no body.
    removeAndSyncSearchDataAndDecodedData(mapLayer)
}
