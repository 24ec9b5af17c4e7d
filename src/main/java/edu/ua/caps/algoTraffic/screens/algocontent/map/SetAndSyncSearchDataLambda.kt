package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchableMapScreenViewData

/**
 * Update the search data synchronously and sort it again with the current user search query.
 *
 * @param mapLayer The [MapLayer] of [feature]
 * @param feature The [DecodableFeature] that was decoded.
 */
internal class SetAndSyncSearchDataLambda(
    private val mapLayer: MapLayer,
    private val feature: DecodableFeature,
    private val model: MapViewModel
) : (LocalGeoJsonTypeToHEREMapObject?) -> Unit {
    override fun invoke(mapObject: LocalGeoJsonTypeToHEREMapObject?) {
        // A null map object is neither cached nor drawn, and triggers no re-sort.
        if(mapObject != null) {
            // Update the search data cache
            MapScreenViewData(
                mapLayer,
                feature,
                mapObject,
                SearchableMapScreenViewData.create(mapLayer, feature)
            ).also {
                // If the layer has no cache list yet, the entry is dropped.
                model.cachedMapScreenData[mapLayer]?.add(it)
            }

            // Add the 'mapObject' to the map if the map view is valid
            if(model.mapViewWrapper.value?.isMapViewValid() == true) {
                // The entry stays cached even when the view is invalid, so search still finds it.
                mapObject.addToMap(model.mapViewWrapper.value?.mapView)
            }

            // Sort the search results again with the current search query
            model.performSearchSort(model.searchMapSearchBarTextState.textState.value)
        }
    }
}
