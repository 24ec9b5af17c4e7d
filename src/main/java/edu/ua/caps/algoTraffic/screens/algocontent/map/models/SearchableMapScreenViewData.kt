/*
 * Builds the title, subtitle and marker image that a searchable bottom sheet row shows for a map
 * feature, and matches those rows against search text. The companion factory picks each field by
 * the runtime type of the feature's decoded properties, falling back to the layer's name and
 * marker image. The contains check then works only on the title and subtitle it produced.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.models

import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.ferry.ATFerryLanding
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.ATTravelerInformationSystem
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert

/**
 * Data class for the contents of a bottomSheet state that needs a list of searchable items
 * */
data class SearchableMapScreenViewData(
    val title: String? = null,
    val subtitle: String? = null,
    val markerUrl: String? = null,
    val markerIcon: Int? = null,
    var isFirstItemInSection: Boolean = false,
    var isLastItemInSection: Boolean = false
) {
    /**
     * Case-insensitive substring match on title or subtitle, so a query "main" matches a title
     * "I-10 at MAIN St".
     */
    fun contains(stringValue: String): Boolean {
        val lowerCaseValue = stringValue.lowercase()
        // Comparing with true turns a null from the safe calls into false, so a missing title
        // falls through to the subtitle check.
        return title?.lowercase()?.contains(lowerCaseValue) == true ||
        subtitle?.lowercase()?.contains(lowerCaseValue) == true
    }

    companion object {
        /**
         * Each when takes the first matching type; a CWCollatedAlert with a null category gets the
         * title "Special Weather Statement", and an unknown type gets the layer name and no
         * subtitle.
         */
        fun create(mapLayer: MapLayer, decodedFeature: DecodableFeature) =
            SearchableMapScreenViewData(
                title = when (val properties = decodedFeature.decodedProperties) {
                    is ATTrafficEvent -> properties.title
                    is ATTravelerInformationSystem -> properties.title
                    is ATFacility -> properties.title
                    is ATMessageSign -> properties.getTitle()
                    is ATVideoboard -> properties.searchTitle
                    is ATFerryLanding -> properties.title
                    is CWCollatedAlert -> properties.category?.name ?: "Special Weather Statement"
                    else -> mapLayer.layerName
                },
                subtitle = when (val properties = decodedFeature.decodedProperties) {
                    is ATTrafficEvent -> properties.subTitle
                    is ATTravelerInformationSystem -> properties.subtitle
                    is ATFacility -> properties.subtitle
                    is ATMessageSign -> properties.getSubtitle()
                    is ATFerryLanding -> properties.subtitle
                    is ATVideoboard -> properties.searchSubtitle
                    is CWCollatedAlert -> properties.title
                    else -> null
                },
                markerIcon = when (mapLayer) {
                    // This layer gets no drawable icon; its rows rely on markerUrl, the "png"
                    // entry of the markerIcons map, which may be null.
                    MapLayer.StateTravelerInformationSystems -> null
                    else -> mapLayer.markerImage(decodedFeature.decodedProperties)
                },
                markerUrl = when (val properties = decodedFeature.decodedProperties) {
                    is ATTravelerInformationSystem -> properties.markerIcons?.get("png")
                    else -> null
                }
            )
    }
}
