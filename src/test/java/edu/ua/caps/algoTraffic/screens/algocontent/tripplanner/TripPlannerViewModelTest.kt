package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import android.app.Application
import android.content.res.Configuration
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Point2D
import com.here.sdk.mapview.MapView
import com.here.sdk.mapview.PickMapItemsResult
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.coroutineproviders.StandardDispatchers
import edu.ua.caps.algoTraffic.datastoremodels.SavedLocations
import edu.ua.caps.algoTraffic.datastoremodels.SavedLocationsSerializer
import edu.ua.caps.algoTraffic.models.location.ATCoordinate
import edu.ua.caps.algoTraffic.models.location.ATGeocode
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.LocationDestinationItem
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroupState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerScreenBottomSheetLayouts
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandIns

/** TripPlannerViewModel with the real AlgoService against the traffic data API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TripPlannerViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val file = File.createTempFile("saved_locations", ".json").apply { delete(); deleteOnExit() }
    private val storeJobs = mutableListOf<Job>()

    private fun newStore(): DataStore<SavedLocations> = Job().let { job ->
        storeJobs += job
        DataStoreFactory.create(SavedLocationsSerializer, scope = CoroutineScope(Dispatchers.IO + job)) { file }
    }

    private fun newViewModel(store: DataStore<SavedLocations> = newStore()) =
        TripPlannerViewModel(app, AlgoService.create(), StandardDispatchers(), store)

    /** In the test's sandbox, where the app's HTTPS client runs. */
    @Before
    fun startStandIn() = StandIns.start()

    @After
    fun closeStores() = storeJobs.forEach { it.cancel() }

    /** Runs the main looper until [condition] holds; the network calls run on their own threads. */
    private fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun place(label: String, latitude: Double, longitude: Double) =
        ATGeocode(label = label, location = ATCoordinate(latitude, longitude))

    @Test
    fun routesBetweenTheEndsAreDrawnGroupedOpenTheirEventsAndRefreshEvery20Seconds() {
        val model = newViewModel()
        val mapView = MapView(app).apply {
            onCreate(null)
            layout(0, 0, 800, 800)
        }
        val mapViewWrapper = MapViewWrapper(mapView)
        model.onViewRehydration(app, Configuration.ORIENTATION_PORTRAIT, false, mapViewWrapper)
        model.updateAlgoProfileInformation(AlgoProfile(), null)

        model.locationDestinationItemSelected(
            LocationDestinationItem.StartLocationItem("Birmingham", null, "Birmingham", place("Birmingham", 33.5218, -86.811))
        )
        model.locationDestinationItemSelected(
            LocationDestinationItem.DestinationItem("Montgomery", null, "Montgomery", place("Montgomery", 32.355, -86.264))
        )
        until("route groups") { model.routeGroupState.value is RouteGroupState.HasGroups }
        val groups = model.routeGroupState.value as RouteGroupState.HasGroups
        assertEquals(listOf("Route 1", "Route 2"), groups.listOfGroups.map { it.title })
        assertEquals(0, groups.clickedGroupIndex)
        assertEquals("2 Traffic Events", groups.listOfGroups[0].numberOfTrafficEventsString)
        assertTrue(model.tripPlannerRefreshButtonState.isEnabled.value)

        // The crash on I-65 near the start, tapped on the map, opens its sheet.
        fun pickAtTheCrash(): PickMapItemsResult {
            mapViewWrapper.changeMapCenter(GeoCoordinates(33.515, -86.811), 14.0)
            var picked: PickMapItemsResult? = null
            mapView.pickMapItems(Point2D(400.0, 400.0), 10.0) { picked = it }
            return picked!!
        }
        val atTheCrash = pickAtTheCrash()
        assertTrue(model.clickedMap(atTheCrash) {})
        assertEquals(5001L, (model.bottomSheetContentState.value as TripPlannerScreenBottomSheetLayouts.TrafficEvent).trafficEvent?.id)

        // Each soft refresh draws the events anew, and the next one follows 20 s later.
        var marker = atTheCrash.markers.single()
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
            until("refresh ${it + 1}") { pickAtTheCrash().markers.singleOrNull().let { new -> new != null && new !== marker } }
            marker = pickAtTheCrash().markers.single()
            // The refresh's last hop back to the main thread ends it; the next timer fires only after.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(0, (model.routeGroupState.value as RouteGroupState.HasGroups).clickedGroupIndex)
    }

    @Test
    fun keepsTheFiveLatestStartsAndARemovalAcrossARestart() {
        val store = newStore()
        val model = newViewModel(store)
        val places = (1..6).map { place("Place $it, AL", 33.0 + it / 10.0, -87.0) }
        places.forEach { geocode ->
            model.locationDestinationItemSelected(
                LocationDestinationItem.StartLocationItem(geocode.label!!, null, geocode.label!!, geocode)
            )
            until(geocode.label!!) {
                (model.recentHistoryStartLocationItems.value.firstOrNull() as? LocationDestinationItem.RecentHistoryItem)?.geocode == geocode
            }
        }
        val recent = model.recentHistoryStartLocationItems.value
        assertEquals(listOf("Place 6", "Place 5", "Place 4", "Place 3", "Place 2"),
            recent.map { (it as LocationDestinationItem.RecentHistoryItem).displayString })

        model.removeRecentHistoryItemFromCache(recent[1])
        until("removal") { runBlocking { store.data.first() }.savedStartLocations.size == 4 }
        storeJobs.forEach { it.cancel() }
        Thread.sleep(100)

        val restarted = newViewModel()
        until("restored history") { restarted.recentHistoryStartLocationItems.value.size == 4 }
        assertEquals(listOf("Place 6", "Place 4", "Place 3", "Place 2"),
            restarted.recentHistoryStartLocationItems.value.map { (it as LocationDestinationItem.RecentHistoryItem).displayString })
    }
}
