/*
 * Groups route features under a type tag; the features list is nullable, while its elements are
 * declared non-null.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.route.enums.ATFeatureType

data class ATRouteATFeatureCollection(
    @SerializedName("type") val type: ATFeatureType?,
    @SerializedName("features") val features: List<ATRouteATFeature>?
) : DecodableAlgoObject
