/*
 * Reports whether the list holds an NWS item matching the given one by title, layer and both
 * colours.
 */
@file:JvmName("MapLegendViewItemKt")

package edu.ua.caps.algoTraffic.screens.algocontent.map.models

fun List<MapLegendViewItem.NWSViewItem>.containsNwsItem(nwsViewItem: MapLegendViewItem.NWSViewItem): Boolean {
    forEach {
        if(it.areValuesEqual(nwsViewItem)) return true
    }
    return false
}
