/*
 * Converts a region's center to Google Maps LatLng or HERE GeoCoordinates, letting either map
 * library use one enum.
 */
@file:JvmName("MapRegionKt")

package edu.ua.caps.algoTraffic.models.local

import com.google.android.gms.maps.model.LatLng
import com.here.sdk.core.GeoCoordinates

fun MapRegion.LatLng(): LatLng {
    // With two arguments, this call resolves to the Google constructor, not to the zero-argument
    // extension.
    return LatLng(latitude, longitude)
}

fun MapRegion.GeoCoordinate(): GeoCoordinates {
    return GeoCoordinates(latitude, longitude)
}
