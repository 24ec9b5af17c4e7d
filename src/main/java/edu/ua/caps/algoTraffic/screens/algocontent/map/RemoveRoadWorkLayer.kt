/*
 * Removes the layer via the shared helper that also syncs derived data.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

internal fun MapViewModel.removeRoadWorkLayer(layer: MapLayer) =
    removeAndSyncSearchDataAndDecodedData(layer)
