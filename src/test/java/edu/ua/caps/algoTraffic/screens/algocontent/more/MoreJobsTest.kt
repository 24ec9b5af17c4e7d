/*
 * Drives the More tab of MainActivity through its Compose semantics tree and checks the stored
 * preferences, the intents it starts, and the API traffic it causes. prepare installs a default
 * ProxySelector that records every URI starting with the algotraffic.apiBaseUrl system property
 * while still connecting directly, and restore puts the old selector back. callsWithin advances
 * the looper clock to count the calls made over a span of time. startOnMore waits for the bottom
 * bar before opening the tab, and the top-level preferences() reads the DataStore file itself.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.dataStoreFile
import com.here.sdk.mapview.MapView
import edu.ua.caps.algoTraffic.AppHost
import edu.ua.caps.algoTraffic.MainActivity
import edu.ua.caps.algoTraffic.AppHost.click
import edu.ua.caps.algoTraffic.AppHost.shows
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferencesSerializer
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Reads the file as written so far. The tests check it right after a click, so the value depends
 * on the save having finished by then.
 */
private fun preferences(): UserPreferences = runBlocking {
    AppHost.app.dataStoreFile("user_preferences.json").inputStream().use { UserPreferencesSerializer.readFrom(it) }
}

/** Starts the app and opens the More tab once the start has read the preferences. */
private fun startOnMore(controller: ActivityController<MainActivity> = AppHost.start()): ActivityController<MainActivity> {
    // The tab is only clicked once "More" is on screen, which happens after the start has read the
    // preferences.
    AppHost.idleUntil { shows(controller.get(), "More") }
    click(controller.get(), "More")
    return controller
}

/** Taps the last node showing [label]: a row named as its section. */
private fun clickLast(activity: Activity, label: String) {
    // last() throws NoSuchElementException if nothing matches. The loop then walks up until a node
    // has an OnClick, and the !! fails if it reaches the root without finding one.
    var n: SemanticsNode? = AppHost.matches(activity, label).last()
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    n!!.config[SemanticsActions.OnClick].action!!.invoke()
    AppHost.settle(1_500)
}


/** The More tab's jobs from the start; the tall screen shows its whole list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MoreJobsTest {
    /** The API calls the app makes, seen where its connections ask for a proxy. */
    private val apiCalls = CopyOnWriteArrayList<URI>()
    /**
     * The default selector as it was at construction, put back in restore so later tests connect
     * as before.
     */
    private val proxySelector = ProxySelector.getDefault()

    @Before
    fun prepare() {
        AppHost.prepare(introCompleted = true)
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                // Only URIs under the configured API base are recorded. Returning NO_PROXY for
                // every URI keeps all connections direct.
                if (uri.toString().startsWith(System.getProperty("algotraffic.apiBaseUrl"))) apiCalls += uri
                return listOf(Proxy.NO_PROXY)
            }
            // Does nothing, so a failed connection leaves the recorded URIs as they are.
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
    }

    @After
    fun restore() {
        ProxySelector.setDefault(proxySelector)
        AppHost.finish()
    }

    /** The API calls made while [seconds] of looper time pass. */
    private fun callsWithin(seconds: Int): List<URI> {
        // Advancing one second at a time, with a short real sleep after each step, lets background
        // work catch up between timer ticks. The final settle lets the last requests start before
        // the list is copied.
        apiCalls.clear()
        repeat(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(20) }
        AppHost.settle(2_000)
        return apiCalls.toList()
    }

    /**
     * Depth-first search for the first MapView in child order; null when the hierarchy has none.
     */
    private fun mapView(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) }
    }

    @Test
    fun mapSettingsAreStoredAndRestartTheTimerAndTheRegionCentresTheNextStart() {
        val first = startOnMore()
        val activity = first.get()
        click(activity, "Interval")
        // The picker opened by "Interval" is laid out before its "1 min" option is looked up.
        AppHost.layOut(activity)
        click(activity, "1 min")
        assertEquals(RefreshInterval.ONE_MINUTE, preferences().refreshInterval)
        assertTrue(shows(activity, "1 min"))
        // With a one-minute interval, 61 seconds of looper time must produce at least one API
        // call.
        assertTrue(callsWithin(61).isNotEmpty())

        click(activity, "Auto Refresh")
        assertFalse(preferences().autoRefresh)
        // Turning auto refresh off hides the Interval row and stops the timer. No calls may then
        // occur over 61 seconds.
        assertFalse(shows(activity, "Interval"))
        assertEquals(emptyList<URI>(), callsWithin(61))

        click(activity, "Default Map")
        AppHost.layOut(activity)
        click(activity, "Mobile")
        assertEquals(MapRegion.MOBILE, preferences().defaultMapRegion)
        // The first activity is fully destroyed before the second start, so only the restarted one
        // can make calls or hold the map.
        first.pause().stop().destroy()
        val restart = AppHost.start()
        val next = restart.get()
        AppHost.idleUntil { mapView(next.window.decorView) != null }
        val camera = mapView(next.window.decorView)!!.camera
        // The new map's camera must sit on the stored region's latitude, longitude and zoom, each
        // within 1e-6.
        assertEquals(MapRegion.MOBILE.latitude, camera.targetCoordinates.latitude, 1e-6)
        assertEquals(MapRegion.MOBILE.longitude, camera.targetCoordinates.longitude, 1e-6)
        assertEquals(MapRegion.MOBILE.zoom, camera.zoomLevel, 1e-6)
        // Waits for the calls of the restart's first load, then drains them for 5 seconds. The
        // final 61-second window then shows that auto refresh stayed off across the restart.
        AppHost.idleUntil { apiCalls.isNotEmpty() }
        callsWithin(5)
        assertEquals(emptyList<URI>(), callsWithin(61))
        restart.pause().stop().destroy()
    }

    @Test
    fun helpShowsTheIntroAgainWithoutTermsAndPrivacyAndReturnsToMore() {
        val activity = startOnMore().get()
        click(activity, "How to use ALGO Traffic")
        // Each of the four intro pages must show its title and no "Agree" button before Next moves
        // on.
        listOf("Welcome", "Map", "Trip Planner", "Cameras").forEach {
            assertTrue(it, shows(activity, it))
            assertFalse(shows(activity, "Agree"))
            click(activity, "Next")
        }
        // After the last Next the More list is back, and the intro remains marked as completed.
        assertTrue(shows(activity, "How to use ALGO Traffic"))
        assertTrue(preferences().hasCompletedIntro)
    }

    @Test
    fun locationServicesOpensTheAppsSettingsAndShowsTheGrantOnReturn() {
        val controller = startOnMore()
        val activity = controller.get()
        // No permission has been granted yet, so the row shows "Off".
        assertTrue(shows(activity, "Off"))
        click(activity, "Location Services")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app's own details page through a "package:" URI.
        assertEquals("package:${activity.packageName}", settings.dataString)

        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The grant only shows up after a pause and resume, which makes the screen read the
        // permission state again.
        controller.pause().resume()
        AppHost.settle()
        assertFalse(shows(activity, "Off"))
    }

    @Test
    fun infoPagesShowAndOpenTheirLinks() {
        val activity = startOnMore().get()
        // Clicks label and checks the next started intent's action and data. The label is passed
        // as the assertion message, so a failure names the row.
        fun opens(label: String, url: String) {
            click(activity, label)
            val link = shadowOf(activity).nextStartedActivity
            // link?.action lets a missing intent fail as an assertion here, before link.dataString
            // is read.
            assertEquals(label, Intent.ACTION_VIEW, link?.action)
            assertEquals(label, url, link.dataString)
        }
        opens("ASAP Survey", "https://survey.example/asap")
        opens("Rest Area Survey", "https://survey.example/rest-area")
        val pages = mapOf(
            "About ALGO" to mapOf("Center for Advanced Public Safety" to "https://caps.example",
                "© Alabama Department of Transportation" to "https://transportation.example"),
            "Documents" to mapOf("Traffic Incident Management Guide" to "https://documents.example/traffic-incident-management.pdf",
                "Work Zone Safety" to "https://documents.example/work-zone-safety.pdf",
                "Winter Driving Tips" to "https://documents.example/winter-driving.pdf"),
            "External Links" to mapOf("Alabama Department of Transportation" to "https://transportation.example",
                "Alabama Law Enforcement Agency" to "https://lawenforcement.example",
                "Alabama Emergency Management Agency" to "https://emergency.example",
                "Federal Motor Carrier Safety Administration" to "https://motorcarrier.example",
                "Travel Safely" to "https://travelsafely.example"),
            "Twitter" to mapOf("Statewide" to "https://social.example/example_account1",
                "Birmingham" to "https://social.example/example_account2",
                "Huntsville" to "https://social.example/example_account3",
                "Mobile" to "https://social.example/example_account4",
                "Montgomery" to "https://social.example/example_account5",
                "Tuscaloosa" to "https://social.example/example_account6"),
            "Sponsors" to mapOf("Alabama Department of Transportation" to "https://transportation.example",
                "Alabama Law Enforcement Agency" to "https://lawenforcement.example",
                "Federal Motor Carrier Safety Administration" to "https://motorcarrier.example"),
            "Terms of Use" to mapOf(),
            "Privacy Policy" to mapOf(),
        )
        // Each page is opened with clickLast, its links are checked, and Back must return to the
        // list: "ASAP Survey" is hidden while a page is open and shown again after Back. Terms of
        // Use and Privacy Policy have no links to check.
        pages.forEach { (page, links) ->
            clickLast(activity, page)
            assertTrue(page, shows(activity, page) && !shows(activity, "ASAP Survey"))
            links.forEach { (label, url) -> opens(label, url) }
            activity.onBackPressedDispatcher.onBackPressed()
            AppHost.settle(1_500)
            assertTrue(page, shows(activity, "ASAP Survey"))
        }
    }
}
