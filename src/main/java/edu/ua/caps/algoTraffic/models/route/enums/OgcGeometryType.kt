/*
 * OGC geometry type names, running from Point, LineString and Polygon through their Multi forms
 * and GeometryCollection to curved, surface, PolyhedralSurface and TIN types, each bound by Gson
 * to its exact spelling.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class OgcGeometryType {
    @SerializedName("Point")
    Point,
    @SerializedName("LineString")
    LineString,
    @SerializedName("Polygon")
    Polygon,
    @SerializedName("MultiPoint")
    MultiPoint,
    @SerializedName("MultiLineString")
    MultiLineString,
    @SerializedName("MultiPolygon")
    MultiPolygon,
    @SerializedName("GeometryCollection")
    GeometryCollection,
    @SerializedName("CircularString")
    CircularString,
    @SerializedName("CompoundCurve")
    CompoundCurve,
    @SerializedName("CurvePolygon")
    CurvePolygon,
    @SerializedName("MultiCurve")
    MultiCurve,
    @SerializedName("MultiSurface")
    MultiSurface,
    @SerializedName("Curve")
    Curve,
    @SerializedName("Surface")
    Surface,
    @SerializedName("PolyhedralSurface")
    PolyhedralSurface,
    /**
     * Gson matches names case-sensitively, so only "TIN" maps here; "Tin" or "tin" yields null.
     */
    @SerializedName("TIN")
    TIN;

}
