/*
 * Walks the intro on a first start and checks that the next start goes straight to the map. After
 * Welcome, the first Next and two Agrees must not ask for any permission. The following Next asks
 * for fine location, and two more Nexts reach the map search. The second start does not call
 * prepare again, so what the first run stored carries over and the intro stays skipped.
 */
package edu.ua.caps.algoTraffic

import android.Manifest
import edu.ua.caps.algoTraffic.AppHost.click
import edu.ua.caps.algoTraffic.AppHost.shows
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartWalksTheIntroAskingForLocationAndTheNextStartOpensTheMap() {
        AppHost.prepare(introCompleted = false)
        val first = AppHost.start()
        val activity = first.get()
        assertTrue(shows(activity, "Welcome"))
        listOf("Next", "Agree", "Agree").forEach { click(activity, it) }
        assertTrue(shadowOf(activity).lastRequestedPermission == null)
        click(activity, "Next")
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        listOf("Next", "Next").forEach { click(activity, it) }
        assertTrue(shows(activity, "Search traffic"))
        AppHost.finish()

        val next = AppHost.start().get()
        assertTrue(shows(next, "Search traffic"))
        assertFalse(shows(next, "Welcome"))
        AppHost.finish()
    }
}
