/*
 * Each subclass is one user event on the map screen. Objects stand for events that carry no data.
 * Classes carry what a handler needs, such as picked map items, a layer, coordinates with a zoom
 * level, a map type, a search result or a Videoboard destination.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.PickMapItemsResult
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType

/**
 * Represents actions taken on the map screen.
 */
sealed class MapScreenAction {
    /**
     * Both offsets are whole pixel counts, not density-independent units.
     */
    class ChangeHeightOfSearchBarInPixels(
        val topOffsetPixels: Int,
        val bottomOffsetPixels: Int
    ) : MapScreenAction()

    object OnClickAlgoIcon : MapScreenAction()

    class OnClickMap(val pickMapItemsResult: PickMapItemsResult) : MapScreenAction()

    object OnClickMapLayers : MapScreenAction()

    class OnClickMapLayerItem(val mapLayer: MapLayer) : MapScreenAction()

    object OnClickLocation : MapScreenAction()

    /**
     * Carries the target coordinates together with the zoom level to use.
     */
    class OnClickLocationItem(
        val geoCoordinate: GeoCoordinates,
        val zoomLevel: Double
    ) : MapScreenAction()

    object OnClickSearchBar : MapScreenAction()

    class OnClickCameraEvent(val destination: Destinations.Videoboard) : MapScreenAction()

    object OnClickMapLegend : MapScreenAction()

    object OnClickRefresh : MapScreenAction()

    class OnClickMapTypeItem(val mapType: SelectableMapType) : MapScreenAction()

    class OnClickSearchItem(
        val localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject
    ) : MapScreenAction()
}
