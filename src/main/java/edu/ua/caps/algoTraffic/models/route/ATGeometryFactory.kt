/*
 * Holds geometry-factory settings decoded from JSON, with each property bound to its key through
 * Gson's SerializedName annotation.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

data class ATGeometryFactory(
    @SerializedName("precisionModel") var precisionModel: ATPrecisionModel?,
    @SerializedName("coordinateSequenceFactory") var coordinateSequenceFactory: CoordinateSequenceFactory?,
    @SerializedName("srid") var srid: Int,
    @SerializedName("geometryServices") var geometryServices: NtsGeometryServices?
)
