/*
 * Drives MainActivity's map tab through its Compose semantics tree and its HERE MapView, much as a
 * user would, and checks what ends up on screen, on the map and in the saved user preferences.
 * prepare marks the intro as done and tees System.out into log, so requests() can read the request
 * lines the HTTP client prints. Each test calls start first, which sets controller and activity;
 * tap, sees and tapMap all depend on them. preferences() reads the DataStore file directly, and
 * the tests poll it with idleUntil because the save happens asynchronously.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.dataStoreFile
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.mapview.MapMeasure
import com.here.sdk.mapview.MapScheme
import com.here.sdk.mapview.MapView
import edu.ua.caps.algoTraffic.AppHost
import edu.ua.caps.algoTraffic.MainActivity
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferencesSerializer
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import java.io.ByteArrayOutputStream
import java.io.PrintStream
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

/** The map tab's jobs from the start: MainActivity against the stand-ins, as its users drive it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MapJobsTest {
    /**
     * Assigned by start(); reading it or activity before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /** What the app writes to standard output: its HTTP client logs each request there. */
    private val log = ByteArrayOutputStream()
    /**
     * Holds the real standard output so finish can put it back and TeeStream can keep forwarding
     * to it.
     */
    private val out = System.out

    @Before
    fun prepare() {
        AppHost.prepare(introCompleted = true)
        // Autoflush is on, so each println reaches log at once and a request appears in requests()
        // as soon as it is logged.
        System.setOut(PrintStream(TeeStream(out, log), true))
    }

    @After
    fun finish() {
        System.setOut(out)
        AppHost.finish()
    }

    /**
     * Copies every byte to a and then to b. The lock is taken on b, which is log here, so
     * requests() never reads the buffer halfway through a write.
     */
    private class TeeStream(val a: java.io.OutputStream, val b: java.io.OutputStream) : java.io.OutputStream() {
        override fun write(byte: Int) = synchronized(b) { a.write(byte); b.write(byte) }
    }

    /** "METHOD path?query" of each request logged since [log] was last reset. */
    private fun requests() = synchronized(log) {
        Regex("""!!!REQUEST: \S+?(/v3/\S+)\s+METHOD: HttpMethod\(value=(\w+)\)""").findAll(log.toString()).map { "${it.groupValues[2]} ${it.groupValues[1]}" }.toList()
    }

    private fun start() {
        controller = AppHost.start()
        activity = controller.get()
        // Gives the first composition and the initial data load two seconds before any test looks
        // at the screen.
        AppHost.settle(2_000)
    }

    private fun sees(label: String, exact: Boolean = true) = AppHost.shows(activity, label, exact)

    /** Taps the last [label] on screen (sheets lie above the search layer): its clickable ancestor, or the button before it. */
    private fun tap(label: String, exact: Boolean = true) {
        // If the label is missing, the error message includes a dump of the whole screen so the
        // failure can be diagnosed.
        val node = checkNotNull(AppHost.matches(activity, label, exact).lastOrNull()) { "\"$label\" not on screen:\n" + AppHost.screen(activity.window.decorView).joinToString("\n") }
        // The node's own OnClick is used first, then the nearest ancestor's. If no ancestor has
        // one, the code uses the OnClick of the sibling just before the node in its parent's
        // children, which covers a label drawn beside its button. A node without a parent throws
        // on the !! here.
        val onClick = generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsActions.OnClick) }
            ?: node.parent!!.children.takeWhile { it.id != node.id }.lastOrNull()?.config?.getOrNull(SemanticsActions.OnClick)
        checkNotNull(onClick?.action) { "\"$label\" is not clickable" }.invoke()
        AppHost.settle(1_500)
    }

    /**
     * Looks the MapView up again on every read, so the current view is used even after the
     * hierarchy changes.
     */
    private val map: MapView get() = mapViewIn(activity.window.decorView)!!

    /**
     * Depth-first search that returns the first MapView found in child order, or null if there is
     * none.
     */
    private fun mapViewIn(v: View): MapView? = when (v) {
        is MapView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { mapViewIn(v.getChildAt(it)) }
        else -> null
    }

    /** A finger tap on the map where [latitude], [longitude] lies, the camera first moved there. */
    private fun tapMap(latitude: Double, longitude: Double) {
        val map = map
        // Centres the camera on the point at zoom 14 with bearing and tilt both 0. The point then
        // lies under the view's centre, which is where the touch below lands.
        map.camera.lookAt(GeoCoordinates(latitude, longitude), GeoOrientationUpdate(0.0, 0.0), MapMeasure(MapMeasure.Kind.ZOOM_LEVEL, 14.0))
        // DOWN and UP are sent at the same spot with zero event times, so the map sees a tap
        // rather than a drag or a long press.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, map.width / 2f, map.height / 2f, 0))
        }
        AppHost.settle(2_000)
    }

    private fun preferences(): UserPreferences = runBlocking {
        AppHost.app.dataStoreFile("user_preferences.json").inputStream().use { UserPreferencesSerializer.readFrom(it) }
    }

    @Test
    fun turningALayerOffTakesItsMarkersOffTheMapAndIsSaved() {
        start()
        // The count is taken after start, with all layers from the prepared preferences shown. The
        // test expects the message-sign layer to account for exactly three markers.
        val markers = map.mapScene.markers.size
        tap("Layers")
        tap("Message Signs")
        assertEquals(markers - 3, map.mapScene.markers.size)
        // The saved preference is checked after the marker count, polling the file until the
        // asynchronous write lands.
        AppHost.idleUntil { preferences().selectedMapLayers[MapLayer.MessageSign] == false }
        tap("Message Signs")
        AppHost.settle()
        assertEquals(markers, map.mapScene.markers.size)
        AppHost.idleUntil { preferences().selectedMapLayers[MapLayer.MessageSign] == true }
    }

    @Test
    fun choosingSatelliteChangesTheMapSchemeAndIsSaved() {
        start()
        assertEquals(MapScheme.NORMAL_DAY, map.mapScene.mapScheme)
        tap("Layers")
        tap("Satellite")
        assertEquals(MapScheme.HYBRID_DAY, map.mapScene.mapScheme)
        AppHost.idleUntil { preferences().selectedMapType == SelectableMapType.Satellite }
    }

    @Test
    fun tickersShowAmberAlertsAldotMessagesAndActiveWeatherAlerts() {
        start()
        assertTrue(sees("AMBER ALERT: Missing child", exact = false))
        assertTrue(sees("ALDOT: Nightly lane closures", exact = false))
        assertFalse(sees("BLUE ALERT", exact = false))
        assertFalse(sees("holiday weekend", exact = false))
        assertTrue(sees("Severe Thunderstorm Warning for Jefferson", exact = false))
        assertFalse(sees("Jefferson (expired)", exact = false))
    }

    @Test
    fun aRegionOrMyLocationRecentresTheMap() {
        // Permissions are granted before start so the app can use the location the moment it asks
        // for it.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        start()
        // This simulated GPS fix is the point that "My Location" must later centre on.
        shadowOf(AppHost.app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 33.21; longitude = -87.56; time = System.currentTimeMillis() })
        AppHost.settle(1_000)
        tap("Location")
        tap("Birmingham")
        // Choosing a region sets the camera to fixed coordinates at zoom 10. My Location then uses
        // the simulated fix at zoom 14. Both are compared exactly.
        assertEquals(GeoCoordinates(33.52066, -86.80249), map.camera.targetCoordinates)
        assertEquals(10.0, map.camera.zoomLevel, 0.0)
        tap("Location")
        tap("My Location")
        assertEquals(GeoCoordinates(33.21, -87.56), map.camera.targetCoordinates)
        assertEquals(14.0, map.camera.zoomLevel, 0.0)
    }

    @Test
    fun searchListsMatchingItemsAndTheTappedOneOpensItsSheet() {
        start()
        tap("Search traffic")
        // Types "Tunnel" into the search field. Only items whose text matches it should remain
        // listed.
        AppHost.type(activity, "Search traffic", "Tunnel")
        assertTrue(sees("Disabled truck in Wallace Tunnel"))
        assertFalse(sees("I-565 @ Memorial Pkwy"))
        tap("Disabled truck in Wallace Tunnel")
        assertTrue(sees("Westbound tunnel closed; use the Bankhead Tunnel."))
    }

    @Test
    fun aTappedSignOpensItsDetailSheet() {
        start()
        // The camera is moved onto the sign's coordinates before the tap, so the tap hits that map
        // marker.
        tapMap(33.56, -86.79)
        assertTrue(sees("I-65 at Finley Blvd"))
    }

    @Test
    fun theLegendIconOpensTheLegendOfTheShownLayers() {
        start()
        tap("Map Legend")
        assertTrue(sees("Weather Events"))
        assertTrue(sees("Message Signs"))
        assertFalse(sees("Search traffic"))
    }

    @Test
    fun refreshAsksWhetherEachShownLayerChangedAndTheLogoOpensTheWebsite() {
        start()
        // Resetting the log under its lock means requests() below only sees traffic caused by the
        // refresh.
        synchronized(log) { log.reset() }
        tap("Refresh")
        // The refresh sends HEAD requests for the shown layers. The next assertion requires that
        // no GET follows, so the test passes only if nothing is fetched again.
        AppHost.idleUntil { "HEAD /v3/MessageSigns" in requests() && "HEAD /v3/AleaAlerts?type=Amber" in requests() }
        AppHost.settle()
        assertTrue(requests().toString(), requests().none { it.startsWith("GET") })

        tap("Leading Logo")
        // nextStartedActivity returns the intent the logo tap passed to startActivity. The test
        // compares it with the app's algo_website string resource.
        val website = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, website.action)
        assertEquals(activity.getString(edu.ua.caps.algoTraffic.R.string.algo_website), website.dataString)
    }
}
