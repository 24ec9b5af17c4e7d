/*
 * Holds the properties of one route feature: a feature type, a map layer and an ATRoute payload.
 * Gson or kotlinx serialization reads them from JSON keys of the same names.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.route.enums.ATFeaturePropertiesType
import edu.ua.caps.algoTraffic.models.route.enums.ATMapLayer
import kotlinx.serialization.Serializable

@Serializable
data class ATRouteATFeatureProperties (
    @SerializedName("featureType")
    val featureType: ATFeaturePropertiesType?,

    @SerializedName("mapLayer")
    val mapLayer: ATMapLayer?,

    @SerializedName("data")
    val data: ATRoute?
): DecodableAlgoObject
