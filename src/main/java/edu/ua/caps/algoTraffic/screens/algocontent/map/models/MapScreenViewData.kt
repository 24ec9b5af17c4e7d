package edu.ua.caps.algoTraffic.screens.algocontent.map.models

import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.MapLayer

/**
 * The ViewData that will be sent and displayed via a ViewGroupEpoxyModel inside of a BottomSheet
 * after a user taps a marker on the map
 *
 * It doesn't contain any actual info. It contains the information needed to create a RecyclerView
 * on the bottom sheet, which is how each [MapLayer] will display its data. So it contains just the
 * bare minimum basic data necessary to send to the relevant EpoxyModels. For example, if a trafficEvent
 * were tapped by a user, we're sure that the decodedFeature will be an ATTrafficEvent, but we won't
 * be sure about the other properties
 */
data class MapScreenViewData(
    val mapLayer: MapLayer,
    val decodedFeature: DecodableFeature,
    val localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject? = null,
    val searchableViewData: SearchableMapScreenViewData? = null
)
