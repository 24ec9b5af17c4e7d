/*
 * Renders single sheet composables in a compose rule, passing callbacks that record into lists,
 * then clicks and asserts on the recorded values or the intents started. The rule chain registers
 * ComponentActivity with the shadow package manager before the compose rule launches its host
 * activity. Started intents are read from the application's shadow, one at a time in the order
 * they were started.
 */
package edu.ua.caps.algoTraffic.components

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.here.sdk.core.GeoCoordinates
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetCameras
import edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets.DetailSheetFacility
import edu.ua.caps.algoTraffic.components.map.layers.MapLayersContent
import edu.ua.caps.algoTraffic.components.map.locations.LocationContent
import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.facility.ATFacilityAmenity
import edu.ua.caps.algoTraffic.models.facility.ATFacilityParking
import edu.ua.caps.algoTraffic.models.facility.ATFacilityPhone
import edu.ua.caps.algoTraffic.models.facility.enums.ATAmenityType
import edu.ua.caps.algoTraffic.models.facility.enums.ATFacilityType
import edu.ua.caps.algoTraffic.models.facility.enums.ATParkingType
import edu.ua.caps.algoTraffic.models.facility.enums.ATPhoneType
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.utilities.LocationUtilities
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The map tab's sheets as the map screen shows them: facility and camera, layers, locations. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapSheetsTest {
    /**
     * A getter, so each use reads the application context that Robolectric set up for the current
     * test.
     */
    private val application get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Not annotated as a rule itself. It runs only as the inner part of `rules`, after the
     * activity is registered.
     */
    private val compose = createComposeRule()

    /** The compose rule hosts its content in a ComponentActivity, which the app's manifest does not declare. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // Must run before base.evaluate, because evaluating the compose rule launches the
                // ComponentActivity that this call registers.
                shadowOf(application.packageManager)
                    .addActivityIfNotPresent(ComponentName(application, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    @Test
    fun openFacilityShowsEveryPhoneAndTheSurveyAndDialsTheTappedPhone() {
        // Two Day phones and one Night phone. The parking list also holds a null entry. The test
        // expects the Day phones to be numbered "#1" and "#2", and the single Night phone to have
        // no number.
        val facility = ATFacility(
            1, "Rest Area", null, true, ATFacilityType.RestArea, null,
            listOf(ATFacilityParking(ATParkingType.Truck, 12), null),
            listOf(
                ATFacilityPhone(ATPhoneType.Day, "2055550101", null),
                ATFacilityPhone(ATPhoneType.Day, "2055550102", null),
                ATFacilityPhone(ATPhoneType.Night, "2055550199", null),
            ),
            listOf(ATFacilityAmenity(ATAmenityType.PicnicTable, "4")),
            null, null, null, null, null
        )
        compose.setContent { DetailSheetFacility(MapLayer.Facility, facility) {} }

        compose.onNodeWithText("Call Daytime Phone #1").assertExists()
        compose.onNodeWithText("Call Nighttime Phone").assertExists()
        compose.onNodeWithText("Picnic Tables: 4").assertExists()
        compose.onNodeWithText("Truck Parking Spots: 12").assertExists()
        compose.onNodeWithText("How did we do?").assertExists()

        // Tapping "#2" must dial the second Day number, 2055550102, and not the first.
        compose.onNodeWithText("Call Daytime Phone #2").performClick()
        compose.waitForIdle()
        // nextStartedActivity removes the intent it returns, so the later call after the survey
        // tap sees only the survey intent.
        val dial = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:2055550102"), dial.data)

        compose.onNodeWithText("How did we do?").performClick()
        compose.waitForIdle()
        // The survey button opens the address held in the rest_area_survey_link string resource.
        assertEquals(Uri.parse(application.getString(edu.ua.caps.algoTraffic.R.string.rest_area_survey_link)),
            shadowOf(application).nextStartedActivity.data)
    }

    @Test
    fun cameraSheetShowsItsCameraAndHandsOnTheTappedOne() {
        val camera = ATCamera(7, null, null, "https://media.example/7.m3u8", "https://media.example/7.jpg", null)
        val profile = AlgoProfileViewModel(application, AlgoService.create())
        val played = mutableListOf<ATVideoboard>()
        compose.setContent {
            // A videoboard made from the single camera. The lambda records each board that the
            // sheet hands on when a camera is played.
            DetailSheetCameras(MapLayer.Camera, ATVideoboard.createVideoBoardFromSingularCamera(camera), profile, { played.add(it) }) {}
        }

        compose.onNodeWithContentDescription("Play").performClick()

        // Exactly one board was handed on, and it holds exactly the tapped camera.
        assertEquals(listOf(listOf(camera)), played.map { it.generateListOfCamerasFromVideoboard() })
    }

    @Test
    fun layerButtonCallsBackWithItsLayer() {
        val clicked = mutableListOf<MapLayer>()
        // Every layer starts unselected.
        val selected = mutableStateMapOf(*MapLayer.values().map { it to false }.toTypedArray())
        compose.setContent {
            MapLayersContent(selected, SelectableMapType.Default, { clicked.add(it) }, {})
        }

        // The index is the enum ordinal, so the test depends on the layer buttons being laid out
        // in MapLayer order.
        compose.onAllNodesWithContentDescription("Layer icon")[MapLayer.Camera.ordinal].performClick()

        assertEquals(listOf(MapLayer.Camera), clicked)
    }

    @Test
    fun locationRowsCentreOnMyLocationOrTheRegion() {
        // The last location is set directly to 33.2, -87.5, so "My Location" has a known place to
        // centre on.
        val locationUtilities = LocationUtilities(application)
        locationUtilities.lastLocation.value = Location("gps").apply { latitude = 33.2; longitude = -87.5 }
        val centred = mutableListOf<Pair<GeoCoordinates, Double>>()
        compose.setContent { LocationContent(locationUtilities, { at, zoom -> centred.add(at to zoom) }, {}) }

        compose.onNodeWithText("My Location").performClick()
        compose.onNodeWithText(MapRegion.AUBURN.title).performClick()

        // Each entry is ((latitude, longitude), zoom). "My Location" centres at 33.2, -87.5 with
        // zoom 14.0, and the Auburn row centres at 32.609857, -85.480782 with zoom 10.0.
        assertEquals(listOf(33.2 to -87.5 to 14.0, 32.609857 to -85.480782 to 10.0),
            centred.map { it.first.latitude to it.first.longitude to it.second })
    }
}
