/*
 * Transport modes Car through Bus, plus a trailing Unknown, each exchanged by Gson under its exact
 * constant name.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATTransportMode {
    @SerializedName("Car")
    Car,
    @SerializedName("Truck")
    Truck,
    @SerializedName("Pedestrian")
    Pedestrian,
    @SerializedName("Bicycle")
    Bicycle,
    @SerializedName("Scooter")
    Scooter,
    @SerializedName("Taxi")
    Taxi,
    @SerializedName("Bus")
    Bus,
    @SerializedName("Unknown")
    Unknown;
}
