package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import edu.ua.caps.algoTraffic.AppHost
import edu.ua.caps.algoTraffic.AppHost.click
import edu.ua.caps.algoTraffic.AppHost.idleUntil
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.ExperimentalComposeUiApi
import edu.ua.caps.algoTraffic.AppHost.settle
import edu.ua.caps.algoTraffic.AppHost.shows
import edu.ua.caps.algoTraffic.AppHost.type
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Planner tab's jobs, driven from MainActivity's start against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class TripPlannerJobsTest {
    @Before
    fun prepare() = AppHost.prepare(introCompleted = true)

    private fun planner(): Activity = started(AppHost.start().get()).also { tap(it, "Planner") }

    /** [activity] once it shows: the paused frames keep the clock of the class's earlier tests, so the looper is run up to it. */
    private fun started(activity: Activity) = activity.also {
        var seconds = 0
        while (!shows(it, "Planner") && seconds++ < 600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            layOut(it)
        }
    }

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Lays out what changed in Compose alone: the host draws no frames, and a lazy list composes its rows only in layout. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun layOut(activity: Activity) =
        views(activity.window.decorView).filterIsInstance<ViewRootForTest>().forEach { it.measureAndLayoutForTest() }

    private fun tap(activity: Activity, label: String) {
        click(activity, label)
        layOut(activity)
    }

    private fun until(activity: Activity, done: () -> Boolean) = idleUntil { layOut(activity); done() }

    private fun screen(activity: Activity) = AppHost.screen(activity.window.decorView).map { it.trim() }

    @Test
    fun searchesBothEndsNearTheUserASecondAfterTheLastKeyAndOffersMyLocation() {
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = planner()
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 34.73; longitude = -86.58; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        settle(500)

        tap(activity, "Select Start Location")
        type(activity, "Search Locations", "Lib", settleMillis = 500)
        type(activity, "Search Locations", "Library", settleMillis = 900)
        layOut(activity)
        assertFalse(shows(activity, "Suggested Locations"))
        until(activity) { shows(activity, "Huntsville Public Library") && shows(activity, "Birmingham Public Library") }
        // Nearest to the user (in Huntsville) first.
        val shown = screen(activity)
        assertTrue(shown.joinToString("\n"), shown.indexOf("text=\"Huntsville Public Library\"") in 0 until shown.indexOf("text=\"Birmingham Public Library\""))
        tap(activity, "Huntsville Public Library")
        assertTrue(shows(activity, "Huntsville Public Library, Huntsville, AL"))

        tap(activity, "Select Destination")
        tap(activity, "My Location")
        assertFalse(shows(activity, "Select Destination"))
    }
}
