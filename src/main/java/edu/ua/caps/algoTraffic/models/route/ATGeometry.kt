/*
 * Carries a geometry deserialized from JSON by Gson, bundling its coordinates, counts, validity
 * flags, area, length and dimensions with nested factory, precision model and envelope objects.
 * The envelopeInternal field reuses ATEnvelope, and both dimension fields share the ATDimension
 * enum.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.route.enums.ATDimension
import edu.ua.caps.algoTraffic.models.route.enums.OgcGeometryType

/**
 * Keys mirror property names except factory, whose key is set explicitly; as a data class,
 * equality compares every field, nested objects included.
 */
data class ATGeometry(
    @SerializedName(value = "")
    var factory: ATGeometryFactory?,
    @SerializedName("srid")
    var srid: Int,
    @SerializedName("geometryType")
    val geometryType: String?,
    @SerializedName("ogcGeometryType")
    var ogcGeometryType: OgcGeometryType?,
    @SerializedName("precisionModel")
    var precisionModel: ATPrecisionModel?,
    @SerializedName("coordinate")
    var coordinate: Coordinate,
    @SerializedName("coordinates")
    val coordinates: List<Coordinate>?,
    @SerializedName("numPoints")
    val numPoints: Int,
    @SerializedName("numGeometries")
    val numGeometries: Int,
    @SerializedName("isSimple")
    val isSimple: Boolean,
    @SerializedName("isValid")
    val isValid: Boolean,
    @SerializedName("isEmpty")
    val isEmpty: Boolean,
    @SerializedName("area")
    val area: Double,
    @SerializedName("length")
    val length: Double,
    @SerializedName("dimension")
    var dimension: ATDimension?,
    @SerializedName("boundaryDimension")
    var boundaryDimension: ATDimension?,
    @SerializedName("envelopeInternal")
    var envelopeInternal: ATEnvelope?,
    @SerializedName("isRectangle")
    val isRectangle: Boolean
)
