/*
 * Ordinate kinds exchanged by Gson as name strings, so JSON carries names, never numbers. Entries
 * combine single spatial slots, the XY, Z and XYZ groupings, measure slots, and the All groupings.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class Ordinates {
    @SerializedName("None")
    None,
    @SerializedName("Spatial1")
    Spatial1,
    @SerializedName("Spatial2")
    Spatial2,
    /**
     * XY, Z and XYZ are separate constants within the spatial run; an ordinal is only list
     * position, so None is 0, Spatial1 is 1, Spatial2 is 2 and XY is 3.
     */
    @SerializedName("XY")
    XY,
    @SerializedName("Z")
    Z,
    @SerializedName("XYZ")
    XYZ,
    @SerializedName("Spatial4")
    Spatial4,
    @SerializedName("Spatial5")
    Spatial5,
    @SerializedName("Spatial6")
    Spatial6,
    @SerializedName("Spatial7")
    Spatial7,
    @SerializedName("Spatial8")
    Spatial8,
    @SerializedName("Spatial9")
    Spatial9,
    @SerializedName("Spatial10")
    Spatial10,
    @SerializedName("Spatial11")
    Spatial11,
    @SerializedName("Spatial12")
    Spatial12,
    @SerializedName("Spatial13")
    Spatial13,
    @SerializedName("Spatial14")
    Spatial14,
    @SerializedName("Spatial15")
    Spatial15,
    @SerializedName("Spatial16")
    Spatial16,
    /**
     * AllSpatialOrdinates is one plain constant; nothing in this enum links it to Spatial1 through
     * Spatial16.
     */
    @SerializedName("AllSpatialOrdinates")
    AllSpatialOrdinates,
    /**
     * The measure group starts after the spatial run, giving M ordinal 20.
     */
    @SerializedName("M")
    M,
    @SerializedName("XYM")
    XYM,
    @SerializedName("XYZM")
    XYZM,
    @SerializedName("Measure2")
    Measure2,
    @SerializedName("Measure3")
    Measure3,
    @SerializedName("Measure4")
    Measure4,
    @SerializedName("Measure5")
    Measure5,
    @SerializedName("Measure6")
    Measure6,
    @SerializedName("Measure7")
    Measure7,
    @SerializedName("Measure8")
    Measure8,
    @SerializedName("Measure9")
    Measure9,
    @SerializedName("Measure10")
    Measure10,
    @SerializedName("Measure11")
    Measure11,
    @SerializedName("Measure12")
    Measure12,
    @SerializedName("Measure13")
    Measure13,
    @SerializedName("Measure14")
    Measure14,
    @SerializedName("Measure15")
    Measure15,
    @SerializedName("Measure16")
    Measure16,
    @SerializedName("AllMeasureOrdinates")
    AllMeasureOrdinates,
    /**
     * AllOrdinates is the last of 40 constants, at ordinal 39; inserting an entry shifts every
     * later ordinal.
     */
    @SerializedName("AllOrdinates")
    AllOrdinates;
}
