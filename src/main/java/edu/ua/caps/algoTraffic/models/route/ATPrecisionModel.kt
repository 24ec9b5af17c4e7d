/*
 * Describes a precision model decoded from JSON: a floating flag, significant-digit count, scale
 * and an optional model type.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.route.enums.ATPrecisionModels

data class ATPrecisionModel(
    @SerializedName("isFloating") val isFloating: Boolean,
    @SerializedName("maximumSignificantDigits") val maximumSignificantDigits: Int,
    @SerializedName("scale") var scale: Double,
    @SerializedName("precisionModelType") var precisionModelType: ATPrecisionModels?
)
