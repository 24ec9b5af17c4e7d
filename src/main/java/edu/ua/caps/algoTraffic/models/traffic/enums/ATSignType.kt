/*
 * Lists sign categories that Gson reads from readable strings with spaces, which differ from the
 * constant names, so the JSON must use the spaced form. Serializing writes those same spaced
 * strings back.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import com.google.gson.annotations.SerializedName

enum class ATSignType {
    @SerializedName("Services Guidance") ServicesGuidance,
    @SerializedName("Tourist Information") TouristInformation,
    @SerializedName("Evacuation Route") EvacuationRoute,
    @SerializedName("Recreational Area Guidance") RecreationalAreaGuidance,
    @SerializedName("Cultural Interest Guidance") CulturalInterestGuidance,
    /**
     * Unassigned is an ordinary member, and the enum has no Unknown constant, unlike the other
     * enums in this package.
     */
    @SerializedName("Unassigned") Unassigned,
    @SerializedName("Incident Management") IncidentManagement,
    @SerializedName("Pedestrian Warning") PedestrianWarning,
    @SerializedName("Bicycle Warning") BicycleWarning,
    @SerializedName("Playground Warning") PlaygroundWarning,
    @SerializedName("School Warning") SchoolWarning,
    @SerializedName("Indicated Movements Permitted") IndicatedMovementsPermitted,
    @SerializedName("Direction Guidance") DirectionGuidance,
    @SerializedName("Temporary Traffic Control") TemporaryTrafficControl,
    @SerializedName("Electronic Toll Collection") ElectronicTollCollection,
    @SerializedName("Prohibition") Prohibition,
    @SerializedName("Warning") Warning,
    @SerializedName("Regulation") Regulation;

}
