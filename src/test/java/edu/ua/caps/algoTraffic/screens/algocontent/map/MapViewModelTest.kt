/*
 * Tests MapViewModel directly against the HTTP API started by StandIns.start(), without any
 * activity. service wraps a Ktor Android client whose HttpSend interceptor records each exchange
 * in requests and, when expiredSession is set, swaps in an Authorization header that the server
 * refuses. store builds a fresh DataStore in a temp file with only the given layers switched on.
 * startedModel then takes the model through map attachment, profile setup and the first data load,
 * in the same order as its comment describes. awaitUntil pumps the main looper between checks,
 * because the model posts its results there.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.app.Application
import android.content.res.Configuration
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.here.sdk.mapview.MapView
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.coroutineproviders.StandardDispatchers
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferencesSerializer
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.network.algoservice.AlgoServiceImpl
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SearchMapScreenState
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.http.HttpHeaders
import java.io.File
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandIns

/** The map view model against the data API stand-in, started as MapScreen starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapViewModelTest {
    /**
     * The Robolectric application, used both as the model's Application and as the MapView's
     * context.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Each request the app sends: method, path and status, e.g. "HEAD /v3/MessageSigns 200". */
    private val requests = Collections.synchronizedList(mutableListOf<String>())

    /** Set to send every request with a token the stand-in never issued, so it refuses them (401). */
    @Volatile
    private var expiredSession = false

    /**
     * Runs once per test instance, so StandIns.start() is called before each test's client is
     * built.
     */
    private val service = run {
        StandIns.start()
        val client = HttpClient(Android)
        // The interceptor runs for every send, including retries. It records the request's method
        // and encoded path without the query, together with the response status.
        client.plugin(HttpSend).intercept { request ->
            if (expiredSession) request.headers[HttpHeaders.Authorization] = "Bearer expired"
            execute(request).also { requests += "${it.request.method.value} ${it.request.url.encodedPath} ${it.response.status.value}" }
        }
        AlgoServiceImpl(client)
    }

    private fun store(vararg layersOn: MapLayer): DataStore<UserPreferences> {
        // The temp file is deleted straight away so DataStore starts with no file and writes its
        // own. deleteOnExit removes whatever it wrote.
        val file = File.createTempFile("user_preferences", ".json").apply { delete(); deleteOnExit() }
        return DataStoreFactory.create(UserPreferencesSerializer, scope = CoroutineScope(Dispatchers.IO)) { file }.also {
            // Every MapLayer entry gets an explicit flag: true only if it is listed. For example,
            // store(MapLayer.MessageSign) leaves only message signs on, and store() turns every
            // layer off. runBlocking makes sure the write is done before the model reads the
            // store.
            runBlocking { it.updateData { prefs -> prefs.copy(selectedMapLayers = MapLayer.entries.associateWith { it in layersOn }) } }
        }
    }

    /** Attaches a map, lets the preferences complete the setup and runs the first data load, as MapScreen does. */
    private fun startedModel(store: DataStore<UserPreferences>, loaded: List<MapLayer> = emptyList()): MapViewModel {
        val model = MapViewModel(app, service, StandardDispatchers(), store)
        // The view is created and laid out at 800 by 800 pixels before it is handed over, so the
        // map has a size when the model sets it up.
        val mapView = MapView(app).apply { onCreate(null); layout(0, 0, 800, 800) }
        model.onViewRehydration(app, Configuration.ORIENTATION_PORTRAIT, false, MapViewWrapper(mapView))
        // Profile setup and the data load only start after the preferences have completed the map
        // setup.
        awaitUntil("map setup") { model.mapSetupComplete.value.peekContent() }
        model.updateAlgoProfileInformation(AlgoProfile(), null)
        model.performInitialDataLoad()
        // With an empty loaded list, all() is true right away, so the wait ends after a single
        // looper idle.
        awaitUntil("layers $loaded") { loaded.all { !model.cachedMapScreenData[it].isNullOrEmpty() } }
        return model
    }

    /**
     * Idles the looper before each check, so the condition is always tried at least once. It
     * throws IllegalStateException, naming what, after 20 seconds.
     */
    private fun awaitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    @Test
    fun searchListsMatchesInLayerOrderWithWeatherLastAndHighlightsTheQuery() {
        // Weather (NWS) is listed second here on purpose, so the test can show that results still
        // put it last.
        val layers = listOf(MapLayer.Camera, MapLayer.NWS, MapLayer.Incident, MapLayer.RoadConditions)
        val model = startedModel(store(*layers.toTypedArray()), layers)

        model.searchMapOnTextValueChanged("WA")
        awaitUntil("results") { model.searchableViewState.value is SearchMapScreenState.HasSortedResults }
        val results = model.searchableViewState.value as SearchMapScreenState.HasSortedResults
        assertEquals("WA", results.highlightString)
        assertEquals("WA", model.mainMapSearchBarTextState.textState.value)
        val order = results.data.map { it.mapLayer }
        // Incidents and road conditions come after weather in the layer order, yet weather is listed last.
        assertTrue(order.toString(), order.containsAll(listOf(MapLayer.Incident, MapLayer.RoadConditions)) && order.last() == MapLayer.NWS)
        // sortedBy is stable and gives NWS Int.MAX_VALUE. The list equals its sorted copy only if
        // the other layers are already in enum order and weather comes after all of them.
        assertEquals(order.sortedBy { if (it == MapLayer.NWS) Int.MAX_VALUE else it.ordinal }, order)
        // Matches are checked against the lower-case form of the "WA" query.
        assertTrue(results.data.all { it.searchableViewData!!.contains("wa") })
        // Within each layer's section, only the first item is flagged first and only the last is
        // flagged last. A one-item section has both flags set.
        results.data.groupBy { it.mapLayer }.values.forEach { section ->
            assertEquals(section.map { it === section.first() }, section.map { it.searchableViewData!!.isFirstItemInSection })
            assertEquals(section.map { it === section.last() }, section.map { it.searchableViewData!!.isLastItemInSection })
        }

        model.searchMapOnTextValueChanged("no such place")
        awaitUntil("no results") { model.searchableViewState.value is SearchMapScreenState.NoResults }
        // An empty query resets the bar to its default label, clears the highlight and lists every
        // cached item.
        model.searchMapOnTextValueChanged("")
        awaitUntil("everything") { model.searchableViewState.value is SearchMapScreenState.HasSortedResults }
        assertEquals(model.defaultSearchableTextLabel, model.mainMapSearchBarTextState.textState.value)
        assertEquals(null, (model.searchableViewState.value as SearchMapScreenState.HasSortedResults).highlightString)
        assertEquals(model.cachedMapScreenData.values.sumOf { it.size },
            (model.searchableViewState.value as SearchMapScreenState.HasSortedResults).data.size)
    }

    @Test
    fun anIntervalChangeWhileAutoRefreshIsOffStartsNoRefreshes() {
        // Auto refresh is switched off in the store before the model starts, so the interval
        // change below arrives while it is already off.
        val store = store().also { runBlocking { it.updateData { prefs -> prefs.copy(autoRefresh = false) } } }
        val model = startedModel(store)
        runBlocking { store.updateData { it.copy(refreshInterval = RefreshInterval.ONE_MINUTE) } }
        awaitUntil("new interval") { model.cachedUserPreferences?.refreshInterval == RefreshInterval.ONE_MINUTE }
        // The sleep lets in-flight work finish before requests is cleared, so only what the new
        // interval causes is counted.
        Thread.sleep(500)
        requests.clear()
        // Moves the looper clock on 61 seconds, more than one full one-minute interval. The sleep
        // after it gives any request that started time to be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        Thread.sleep(1_000)
        assertEquals(emptyList<String>(), requests.toList())
    }

    @Test
    fun aTappedSignShowsItsSheetAndTheErrorSheetOnceTheStandInRefusesTheRefresh() {
        val model = startedModel(store(MapLayer.MessageSign), listOf(MapLayer.MessageSign))
        // The first cached message sign's map object, which the test clicks as if it were tapped
        // on the map.
        val sign = model.cachedMapScreenData[MapLayer.MessageSign]!!.first().localGeoJsonTypeToHEREMapObject!!
        model.clickedMapObject(sign) {}
        assertTrue(model.bottomSheetContentState.value is MapScreenBottomSheetLayouts.MessageBoard)

        // From here on, every request carries the refused token, so the refresh's GET comes back
        // with status 401.
        expiredSession = true
        model.refreshData()
        awaitUntil("refused refresh") { requests.any { it == "GET /v3/MessageSigns 401" } }
        // Once the 401 has been recorded, the sleep and the idle let the model finish handling the
        // failure on the main thread. Only then is the same sign clicked again.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        model.clickedMapObject(sign) {}
        val sheet = model.bottomSheetContentState.value
        assertTrue(sheet is MapScreenBottomSheetLayouts.Error)
        assertEquals("An error occurred. Please refresh the data and try again.", (sheet as MapScreenBottomSheetLayouts.Error).error)
    }
}
