/*
 * Lists beacon arrangements and flash patterns, grouped by beacon count, that Gson reads from JSON
 * strings equal to each constant's name; the enum holds no logic of its own.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import com.google.gson.annotations.SerializedName

enum class ATBeaconType {
    @SerializedName("None") None,

    @SerializedName("TwoBeaconSyncFlash") TwoBeaconSyncFlash,
    @SerializedName("TwoBeaconOppFlash") TwoBeaconOppFlash,

    @SerializedName("FourBeaconSyncFlash") FourBeaconSyncFlash,
    @SerializedName("FourBeaconAltRowFlash") FourBeaconAltRowFlash,
    @SerializedName("FourBeaconAltColumnFlash") FourBeaconAltColumnFlash,
    @SerializedName("FourBeaconAltDiagonalFlash") FourBeaconAltDiagonalFlash,
    @SerializedName("FourBeaconNoSyncFlash") FourBeaconNoSyncFlash,

    @SerializedName("OneBeaconStrobe") OneBeaconStrobe,
    @SerializedName("TwoBeaconStrobe") TwoBeaconStrobe,
    @SerializedName("FourBeaconStrobe") FourBeaconStrobe,
    /**
     * Unknown is an ordinary constant with its own serialized name, so Gson sets it only when the
     * JSON holds exactly that string.
     */
    @SerializedName("Unknown") Unknown;
}
