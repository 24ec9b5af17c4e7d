/*
 * Holds one road location that can be sent both through kotlinx serialization and as an Android
 * Parcel. The parcel form is coded by hand, so writeToParcel and CREATOR.createFromParcel must
 * keep the same field order. Each nullable enum is written as an int flag followed by its constant
 * name. Adding or reordering a field means changing both methods.
 */
package edu.ua.caps.algoTraffic.models.location

import android.os.Parcel
import android.os.Parcelable
import edu.ua.caps.algoTraffic.models.place.enums.ATPlaceType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATDirection
import kotlinx.serialization.Serializable

@Serializable
data class ATLocation(
    val latitude:Double,
    val longitude:Double,
    val city:String?,
    val county:String?,
    val displayRouteDesignator:String?,
    val routeDesignator:String?,
    val routeDesignatorType:ATPlaceType? = null,
    val displayCrossStreet:String?,
    val crossStreet:String?,
    val crossStreetType:ATPlaceType? = null,
    val direction: ATDirection? = null,
    val linearReference:Double,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ATLocation> = object : Parcelable.Creator<ATLocation> {
            override fun createFromParcel(parcel: Parcel): ATLocation {
                // Named arguments are evaluated in source order, so the reads happen in
                // writeToParcel's order. valueOf throws if a parcel holds a name that is not a
                // current constant.
                return ATLocation(
                    latitude = parcel.readDouble(),
                    longitude = parcel.readDouble(),
                    city = parcel.readString(),
                    county = parcel.readString(),
                    displayRouteDesignator = parcel.readString(),
                    routeDesignator = parcel.readString(),
                    routeDesignatorType = if (parcel.readInt() != 0) ATPlaceType.valueOf(parcel.readString()!!) else null,
                    displayCrossStreet = parcel.readString(),
                    crossStreet = parcel.readString(),
                    crossStreetType = if (parcel.readInt() != 0) ATPlaceType.valueOf(parcel.readString()!!) else null,
                    direction = if (parcel.readInt() != 0) ATDirection.valueOf(parcel.readString()!!) else null,
                    linearReference = parcel.readDouble(),
                )
            }

            override fun newArray(size: Int): Array<ATLocation?> {
                // Fills the array with nulls; the framework uses it when reading arrays of this
                // type.
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        // writeString and readString handle null themselves, so nullable strings need no flag.
        parcel.writeString(city)
        parcel.writeString(county)
        parcel.writeString(displayRouteDesignator)
        parcel.writeString(routeDesignator)
        // A null type writes only int 0. A set value writes 1 and then its name.
        if (routeDesignatorType == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeString(routeDesignatorType.name)
        }
        parcel.writeString(displayCrossStreet)
        parcel.writeString(crossStreet)
        if (crossStreetType == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeString(crossStreetType.name)
        }
        if (direction == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeString(direction.name)
        }
        parcel.writeDouble(linearReference)
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the parcel contains no file descriptors.
        return 0
    }
}
