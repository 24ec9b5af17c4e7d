/*
 * Parking categories decoded by Gson: car, truck, or other.
 */
package edu.ua.caps.algoTraffic.models.facility.enums

import com.google.gson.annotations.SerializedName

enum class ATParkingType {
    @SerializedName("Car")
    Car,
    @SerializedName("Truck")
    Truck,
    @SerializedName("Other")
    Other
}
