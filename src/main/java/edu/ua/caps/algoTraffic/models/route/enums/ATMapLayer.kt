/*
 * Map layer kinds that Gson binds to identically spelled JSON strings, listing event, camera,
 * sign, ferry, facility, condition, location and route layers.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATMapLayer {
    @SerializedName("Roadwork")
    Roadwork,
    @SerializedName("RegionalEvent")
    RegionalEvent,
    @SerializedName("Crash")
    Crash,
    @SerializedName("Incident")
    Incident,
    @SerializedName("Camera")
    Camera,
    @SerializedName("MessageSign")
    MessageSign,
    @SerializedName("Ferry")
    Ferry,
    @SerializedName("Facility")
    Facility,
    @SerializedName("RoadCondition")
    RoadCondition,
    @SerializedName("Location")
    Location,
    @SerializedName("Route")
    Route,
    @SerializedName("RouteEvent")
    RouteEvent,
    /**
     * Here the JSON string is the full name, unlike the StateTIS spelling used in
     * ATFeaturePropertiesType.
     */
    @SerializedName("StateTravelerInformationSystems")
    StateTravelerInformationSystems,
    @SerializedName("Unknown")
    Unknown;
}
