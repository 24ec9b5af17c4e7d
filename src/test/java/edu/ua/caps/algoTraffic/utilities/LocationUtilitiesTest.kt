package edu.ua.caps.algoTraffic.utilities

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationUtilitiesTest {
    @Test
    fun deliversEachLocationUntilStopped() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context).grantPermissions(*LocationUtilities.LIST_OF_LOCATION_PERMISSIONS.toTypedArray())
        val received = mutableListOf<Location>()
        val locationUtilities = LocationUtilities(context) { received.add(it) }
        val locationManager = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        fun feed(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = -87.5
            time = System.currentTimeMillis()
        }.also {
            locationManager.simulateLocation(it)
            shadowOf(Looper.getMainLooper()).idle()
        }

        locationUtilities.startLocationUpdater()
        feed(33.2)
        locationUtilities.stopLocationUpdater()
        feed(34.0)

        assertEquals(listOf(33.2), received.map { it.latitude })
        assertEquals(33.2, locationUtilities.lastLocation.value!!.latitude, 0.0)
    }
}
