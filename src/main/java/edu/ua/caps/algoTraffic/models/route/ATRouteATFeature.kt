/*
 * Pairs a feature type with its properties object; both are nullable, so callers must handle
 * either being absent.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.route.enums.ATFeatureType

data class ATRouteATFeature(
    @SerializedName("type") val type: ATFeatureType?,
    @SerializedName("properties") val properties: ATRouteATFeatureProperties?
) : DecodableAlgoObject
