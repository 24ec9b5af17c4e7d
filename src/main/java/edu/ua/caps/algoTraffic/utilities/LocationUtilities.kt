/*
 * Streams device location from the fused location provider into a StateFlow. The request asks for
 * high-accuracy fixes about every 5 seconds and accepts them as often as every 1 second.
 * startLocationUpdater registers the one shared callback on the main looper, after first removing
 * any earlier registration of it. Each result replaces lastLocation and also goes to the optional
 * extra callback. stopLocationUpdater unregisters that same callback object.
 */
package edu.ua.caps.algoTraffic.utilities

import android.Manifest
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class LocationUtilities(
    val context: Context,
    val locationUpdateAdditionalCallback: ((Location) -> Unit)? = null
) {
    companion object {
        /**
         * Desired interval between location updates.
         */
        const val INTERVAL_MS: Long = 1000 * 5
        /**
         * Fastest interval at which the application accepts location updates.
         */
        const val INTERVAL_FASTEST_MS: Long = 1000 * 1

        val LIST_OF_LOCATION_PERMISSIONS = listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
    }

    var lastLocation = MutableStateFlow<Location?>(null)

    /**
     * The client is bound to the context passed in.
     */
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * The 5 s interval is what is asked for, and 1 s is the fastest accepted rate. With
     * setWaitForAccurateLocation, the provider may hold back the first update until it has an
     * accurate fix.
     */
    private val locationRequest: LocationRequest = LocationRequest.Builder(
        Priority.PRIORITY_HIGH_ACCURACY,
        INTERVAL_MS
    )
        .setMinUpdateIntervalMillis(INTERVAL_FASTEST_MS)
        .setWaitForAccurateLocation(true)
        .build()

    private val locationCallback = object: LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // If a result carries no lastLocation, the flow is set to null and the extra callback
            // is skipped.
            lastLocation.update {
                locationResult.lastLocation?.let { locationUpdateAdditionalCallback?.invoke(it) }
                locationResult.lastLocation
            }
        }
    }

    fun startLocationUpdater() {
        // Removing the callback first means that calling start twice leaves this callback
        // registered once.
        stopLocationUpdater()
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            context.mainLooper,
        )
    }
    fun stopLocationUpdater() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
