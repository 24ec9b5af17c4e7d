package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.MapLayer

import io.github.dellisd.spatialk.geojson.FeatureCollection

/**
 * Only caches here: a non-null body is neither decoded nor shown, so the old layer stays until a
 * null body arrives.
 */
internal suspend fun MapViewModel.cacheMessageSignsLayer(layerData: AlgoApiResponse<FeatureCollection?>, mapLayer: MapLayer) {

    // Cache all the results
    cachedResponses[mapLayer] = layerData

    // If there is no value in data or body, clear out the old layer
    if (layerData.body == null) {
        removeAndSyncSearchDataAndDecodedData(mapLayer)
    }

}
