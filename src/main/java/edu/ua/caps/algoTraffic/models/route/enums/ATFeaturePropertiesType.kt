/*
 * Kinds of map feature properties, from message signs and cameras to events, facilities, routes
 * and ferry landings, each read by Gson from its exact name.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATFeaturePropertiesType {
    @SerializedName("DigitalMessageSign")
    DigitalMessageSign,
    @SerializedName("CameraGroup")
    CameraGroup,
    @SerializedName("Camera")
    Camera,
    /**
     * TrafficEvent, TrafficEventStart and TrafficEventEnd are three distinct constants, so a match
     * on events must cover each one.
     */
    @SerializedName("TrafficEvent")
    TrafficEvent,
    @SerializedName("TrafficEventStart")
    TrafficEventStart,
    @SerializedName("TrafficEventEnd")
    TrafficEventEnd,
    @SerializedName("Facility")
    Facility,
    @SerializedName("Location")
    Location,
    @SerializedName("Route")
    Route,
    @SerializedName("FerryLanding")
    FerryLanding,
    @SerializedName("StateTIS")
    StateTIS,
    @SerializedName("Unknown")
    Unknown;
}
