/*
 * Gson model for geometry settings: a default SRID, plus an optional coordinate sequence factory
 * and precision model that can be reassigned.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

data class NtsGeometryServices(
    @SerializedName("defaultSRID") val defaultSRID: Int,
    @SerializedName("defaultCoordinateSequenceFactory")  var defaultCoordinateSequenceFactory : CoordinateSequenceFactory?,
    @SerializedName("defaultPrecisionModel") var defaultPrecisionModel : ATPrecisionModel?)
