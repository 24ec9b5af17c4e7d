/*
 * Holds the map legend's layer items, weather items and traffic flag, and writes them to a Parcel
 * by hand. Each list goes out as its count followed by its items, then the flag as 1 or 0, and
 * createFromParcel must read them back in exactly that order.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.models

import android.os.Parcel
import android.os.Parcelable

data class MapLegendViewContent(
    val items: List<MapLegendViewItem.MapLayerViewItem> = listOf(),
    val nwsItems: List<MapLegendViewItem.NWSViewItem> = listOf(),
    val showTraffic: Boolean = false
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(nwsItems.size)
        nwsItems.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (showTraffic) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MapLegendViewContent> {
        override fun createFromParcel(parcel: Parcel): MapLegendViewContent {
            // Kotlin evaluates the arguments left to right, so the reads follow the write order.
            // For example, a parcel holding 2, two layer items, 0, 1 yields two layer items, an
            // empty NWS list and showTraffic true.
            val state = MapLegendViewContent(
                parcel.readInt().let { count ->
                    mutableListOf<MapLegendViewItem.MapLayerViewItem>().apply {
                        repeat(count){
                            add(MapLegendViewItem.MapLayerViewItem.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readInt().let { count ->
                    mutableListOf<MapLegendViewItem.NWSViewItem>().apply {
                        repeat(count){
                            add(MapLegendViewItem.NWSViewItem.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readInt() != 0
            )
            return state
        }

        override fun newArray(size: Int): Array<MapLegendViewContent?> {
            return arrayOfNulls(size)
        }
    }
}
