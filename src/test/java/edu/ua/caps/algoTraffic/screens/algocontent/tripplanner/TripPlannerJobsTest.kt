/*
 * Drives the Planner tab end to end from a started MainActivity. Each test opens the tab with
 * planner(), then picks route ends on the search screens by typing into and tapping labelled
 * semantics nodes. Drawn routes and markers are read from the map view's scene, which is found by
 * walking the Android view tree, and camera playback is read from the VideoView shadows. Every
 * test relies on prepare running before it and finish after it. The last test also calls finish
 * itself, so that starting the activity again acts as a restart.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapView
import edu.ua.caps.algoTraffic.AppHost
import edu.ua.caps.algoTraffic.AppHost.click
import edu.ua.caps.algoTraffic.AppHost.find
import edu.ua.caps.algoTraffic.AppHost.idleUntil
import edu.ua.caps.algoTraffic.AppHost.settle
import edu.ua.caps.algoTraffic.AppHost.shows
import edu.ua.caps.algoTraffic.AppHost.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Planner tab's jobs, driven from MainActivity's start against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class TripPlannerJobsTest {
    /**
     * Runs before each test so the app starts past its intro, straight into the tabs.
     */
    @Before
    fun prepare() = AppHost.prepare(introCompleted = true)

    /**
     * Destroys the activities this test started and lets their last frames run. It may run twice
     * in one test, because destroyed activities are filtered out and the list is cleared.
     */
    @After
    fun finish() = AppHost.finish()

    /**
     * click fails with a screen dump if no node is labelled exactly Planner.
     */
    private fun planner(): Activity = AppHost.start().get().also { click(it, "Planner") }

    /**
     * Flattens the view tree depth first, parent before children, so the Android views shown
     * inside Compose (the map, the video players) can be found by type.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Screen dump lines with their depth indent trimmed, so assertions can compare text="..."
     * lines and their order directly.
     */
    private fun screen(activity: Activity) = AppHost.screen(activity.window.decorView).map { it.trim() }

    /** Opens the search of one end ([field] is its header hint), types [query] and picks the suggestion [pick]. */
    private fun choose(activity: Activity, field: String, searchLabel: String, query: String, pick: String) {
        click(activity, field)
        // type looks for a node that holds searchLabel and climbs to its nearest ancestor that
        // accepts text.
        type(activity, searchLabel, query)
        // Suggestions come back from the network, so this waits for them (for up to a minute)
        // instead of settling for a fixed time.
        idleUntil { shows(activity, pick) }
        click(activity, pick)
    }

    /**
     * single() fails when the window holds no map view or more than one.
     */
    private fun plannerMap(activity: Activity): MapView = views(activity.window.decorView).filterIsInstance<MapView>().single()

    private fun routeBirminghamToMontgomery(activity: Activity) {
        choose(activity, "Select Start Location", "Search Locations", "Birmingham", "Birmingham Public Library")
        choose(activity, "Select Destination", "Search Destinations", "Montgomery", "Montgomery Museum of Fine Arts")
        // Route options appear only once both ends are set and the route request has returned.
        idleUntil { shows(activity, "Route 1") }
        settle()
    }

    @Test
    fun searchesBothEndsNearTheUserASecondAfterTheLastKeyAndOffersMyLocation() {
        // Granted before the activity starts, so the location simulated below can be read.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = planner()
        // A fix in Huntsville (34.73, -86.58), stamped with the current time on both the wall
        // clock and the elapsed clock.
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 34.73; longitude = -86.58; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        settle(500)

        click(activity, "Select Start Location")
        // The second query is typed 500 ms after the first, and only 900 ms pass after it. That is
        // still inside the one-second wait after the last key, so the assertion below expects no
        // "Suggested Locations" yet.
        type(activity, "Search Locations", "Lib", settleMillis = 500)
        type(activity, "Search Locations", "Library", settleMillis = 900)
        assertFalse(shows(activity, "Suggested Locations"))
        idleUntil { shows(activity, "Huntsville Public Library") && shows(activity, "Birmingham Public Library") }
        // Nearest to the user (in Huntsville) first.
        val shown = screen(activity)
        // indexOf gives -1 for a missing line, so the range check requires Huntsville to be shown
        // and to come before Birmingham. The message prints the whole screen on failure.
        assertTrue(shown.joinToString("\n"), shown.indexOf("text=\"Huntsville Public Library\"") in 0 until shown.indexOf("text=\"Birmingham Public Library\""))
        click(activity, "Huntsville Public Library")
        // Once chosen, the start shows as name, city and state.
        assertTrue(shows(activity, "Huntsville Public Library, Huntsville, AL"))

        click(activity, "Select Destination")
        // My Location is offered as a destination choice, and picking it replaces the Select
        // Destination hint.
        click(activity, "My Location")
        assertFalse(shows(activity, "Select Destination"))
    }

    @Test
    fun routesBetweenTheEndsAreDrawnWithTheirEventCountsATappedEventOpensItsSheetAndTheirCamerasPlay() {
        val activity = planner()
        routeBirminghamToMontgomery(activity)
        assertTrue(shows(activity, "Route 2"))
        assertTrue(shows(activity, "2 Traffic Events"))
        val map = plannerMap(activity)
        // One polyline per offered route: Route 1 and Route 2.
        assertEquals(2, map.mapScene.polylines.size)

        // Tapping the crash on I-65 opens its sheet.
        val crash = map.camera.toView(GeoCoordinates(33.515, -86.811))
        // A down and then an up at the same point, both with event time 0, make up a tap on the
        // map.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, crash.x.toFloat(), crash.y.toFloat(), 0))
        }
        settle()
        assertTrue(shows(activity, "Crash on I-65 South"))

        // A route's cameras, and Play All plays them on the video board.
        click(activity, "Close sheet")
        click(activity, "View Cameras")
        assertTrue(shows(activity, "Route 1 Cameras") && shows(activity, "Eastern Blvd"))
        // Play All is a ClickableText, which takes touches rather than a click action.
        val playAll = checkNotNull(find(activity, "Play All")).boundsInWindow.center
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, playAll.x, playAll.y, 0))
        }
        settle()
        // The file name of each player's stream, sorted, because the order of the board's cells is
        // not asserted.
        val streams = views(activity.window.decorView).filterIsInstance<VideoView>().map { shadowOf(it).videoURIString.substringAfterLast('/') }
        assertEquals(listOf("camera-103.m3u8", "camera-104.m3u8", "camera-106.m3u8"), streams.sorted())
    }

    @Test
    fun theRoutesEventsAreFetchedAndDrawnAgainEvery20Seconds() {
        val activity = planner()
        routeBirminghamToMontgomery(activity)
        val map = plannerMap(activity)
        // A copy of the markers, since the scene's own list is read again on each pass and
        // compared against this copy.
        var markers = map.mapScene.markers.toList()
        repeat(2) {
            // Twenty seconds of looper time per refresh. The test then waits until the scene holds
            // as many markers as before but none of the old marker objects, which shows they were
            // replaced.
            settle(20_000)
            idleUntil { map.mapScene.markers.size == markers.size && map.mapScene.markers.none { it in markers } }
            markers = map.mapScene.markers.toList()
        }
        assertTrue(shows(activity, "2 Traffic Events"))
    }

    @Test
    fun keepsTheFiveLatestStartsAndARemovalAcrossARestart() {
        var activity = planner()
        click(activity, "Select Start Location")
        // "AL" matches every pick below, so all six appear as suggestions.
        type(activity, "Search Locations", "AL")
        idleUntil { shows(activity, "University of Alabama") }
        val picks = listOf("University of Alabama", "Birmingham Public Library", "Montgomery Museum of Fine Arts",
            "Huntsville Public Library", "Mobile Convention Center", "Tuscaloosa Amphitheater")
        // Each pick is chosen as the start, the screen is closed and the search is opened again.
        // Six picks go in, against five kept.
        picks.forEach { pick ->
            click(activity, pick)
            click(activity, "Close")
            click(activity, "Select Start Location")
        }
        click(activity, "Reset")
        idleUntil { shows(activity, "Montgomery Museum of Fine Arts") }
        // This leaves four of the five kept starts shown.
        removeRecent(activity, "Montgomery Museum of Fine Arts")
        assertFalse(shows(activity, "Montgomery Museum of Fine Arts"))
        // Ends the activity partway through. The next planner() starts a fresh MainActivity, so
        // what it shows must come from stored data.
        AppHost.finish()

        activity = planner()
        click(activity, "Select Start Location")
        idleUntil { shows(activity, "Tuscaloosa Amphitheater") }
        val shown = screen(activity)
        // Newest first. Of the six picks, University of Alabama, the oldest, is not kept, and
        // Montgomery was removed.
        assertEquals(listOf("Tuscaloosa Amphitheater", "Mobile Convention Center", "Huntsville Public Library", "Birmingham Public Library"),
            shown.filter { line -> picks.any { line == "text=\"$it\"" } }.map { it.removePrefix("text=\"").removeSuffix("\"") })
    }

    /** Taps the remove button in the recent-history row of [label]. */
    private fun removeRecent(activity: Activity, label: String) {
        // Climbs from the label to its row, which is the nearest ancestor with a click action.
        var row: SemanticsNode? = find(activity, label)
        while (row != null && row.config.getOrNull(SemanticsActions.OnClick) == null) row = row.parent
        // Every descendant, depth first; the node itself is not included.
        fun below(n: SemanticsNode): List<SemanticsNode> = n.children.flatMap { listOf(it) + below(it) }
        // The row's first clickable descendant is taken as the remove button. The row's own click
        // is not among them, because below starts at its children.
        below(row!!).first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        settle(1_500)
    }
}
