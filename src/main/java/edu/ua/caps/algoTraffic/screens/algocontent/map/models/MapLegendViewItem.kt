/*
 * Defines the two kinds of map legend entry, each tied to a MapLayer: one that shows a drawable
 * marker and one that shows fill and stroke colours. Each kind writes itself to a Parcel as the
 * layer's enum name, then the title, then its ints, and its CREATOR reads the same fields in the
 * same order.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import edu.ua.caps.algoTraffic.models.local.MapLayer

sealed class MapLegendViewItem: Parcelable {

    abstract val mapLayer: MapLayer

    class MapLayerViewItem(
        override val mapLayer: MapLayer,
        val title: String,
        @DrawableRes val marker: Int
    ) : MapLegendViewItem() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The layer is stored by enum name and read back with MapLayer.valueOf, so renaming a
            // constant makes parcels written under the old name fail to read.
            parcel.writeString(mapLayer.name)
            parcel.writeString(title)
            parcel.writeInt(marker)
        }

        companion object CREATOR : Parcelable.Creator<MapLayerViewItem> {
            override fun createFromParcel(parcel: Parcel): MapLayerViewItem {
                // The !! turns a missing string into a NullPointerException rather than a null
                // field.
                return MapLayerViewItem(
                    MapLayer.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<MapLayerViewItem?>
                    = arrayOfNulls(size)
        }
    }

    class NWSViewItem(
        override val mapLayer: MapLayer,
        val title: String,
        @ColorInt val fillColor: Int,
        @ColorInt val strokeColor: Int,
    ) : MapLegendViewItem() {

        /**
         * NWSViewItem is not a data class and declares no equals, so == compares references; this
         * is the field-by-field check that containsNwsItem relies on.
         */
        fun areValuesEqual(nwsViewItem: NWSViewItem): Boolean =
            title == nwsViewItem.title &&
            mapLayer == nwsViewItem.mapLayer &&
            fillColor == nwsViewItem.fillColor &&
            strokeColor == nwsViewItem.strokeColor

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(mapLayer.name)
            parcel.writeString(title)
            parcel.writeInt(fillColor)
            parcel.writeInt(strokeColor)
        }

        companion object CREATOR : Parcelable.Creator<NWSViewItem> {
            override fun createFromParcel(parcel: Parcel): NWSViewItem {
                return NWSViewItem(
                    MapLayer.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<NWSViewItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
