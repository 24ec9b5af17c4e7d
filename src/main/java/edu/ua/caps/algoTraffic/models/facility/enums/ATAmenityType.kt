/*
 * Lists the amenity kinds a facility can offer, decoded by Gson from matching names, each with a
 * readable title.
 */
package edu.ua.caps.algoTraffic.models.facility.enums

import com.google.gson.annotations.SerializedName

enum class ATAmenityType {
    @SerializedName("DumpStation")
    DumpStation,
    @SerializedName("NighttimeSecurity")
    NighttimeSecurity,
    @SerializedName("PicnicTable")
    PicnicTable,
    @SerializedName("VendingMachine")
    VendingMachine,
    @SerializedName("Other")
    Other;

    /**
     * Inserts spaces into the names; PicnicTable and VendingMachine become plural labels, the
     * others stay singular.
     */
    val title: String
        get() = when (this) {
            DumpStation -> "Dump Station"
            NighttimeSecurity -> "Nighttime Security"
            VendingMachine -> "Vending Machines"
            PicnicTable -> "Picnic Tables"
            Other -> "Other"
        }
}
