/*
 * Enumerates what the map screen's bottom sheet can show: the layer picker, details for a selected
 * facility, traffic event, ferry landing, message sign, weather alert, camera or traveler
 * information system, plus loading, error and location states. Most detail variants carry their
 * MapLayer and the model to display. Some also carry suspend lookups and a click callback, so the
 * sheet can fetch related data and report a tapped camera.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.models

import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.ferry.ATFerryLanding
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.ATTravelerInformationSystem
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import kotlin.reflect.KSuspendFunction1

sealed class MapScreenBottomSheetLayouts {

    object MapLayers: MapScreenBottomSheetLayouts()

    class StateFacility(
        val mapLayer: MapLayer,
        val facility: ATFacility
    ): MapScreenBottomSheetLayouts()

    /**
     * This cameraNetworkCall takes a Long key, while the weather variant's takes a String, so the
     * two lookups are not interchangeable.
     */
    class TrafficEvent(
        val mapLayer: MapLayer,
        val trafficEvent: ATTrafficEvent?,
        val cameraNetworkCall: KSuspendFunction1<Long, ATVideoboard?>,
        val onNearbyCamerasClick: (closestCamera: ATVideoboard) -> Unit
    ): MapScreenBottomSheetLayouts()

    class Ferries(
        val mapLayer: MapLayer,
        val ferryLanding: ATFerryLanding
    ): MapScreenBottomSheetLayouts()

    class MessageBoard(
        val mapLayer: MapLayer,
        val messageBoard: ATMessageSign?
    ): MapScreenBottomSheetLayouts()

    /**
     * Carries no MapLayer. weatherAlertCall may return null, or a response wrapping a null
     * CWAlert, so callers must handle both.
     */
    class WeatherAlerts(
        val weatherAlerts: CWCollatedAlert?,
        val weatherAlertCall: KSuspendFunction1<String, AlgoApiResponse<CWAlert?>?>,
        val cameraNetworkCall: KSuspendFunction1<String, ATVideoboard?>,
        val onNearbyCamerasClick: (closestCamera: ATVideoboard) -> Unit
    ): MapScreenBottomSheetLayouts()

    /**
     * videoboard defaults to null, so this can be built from just a layer and the callback.
     */
    class Cameras(
        val mapLayer: MapLayer,
        val videoboard: ATVideoboard? = null,
        val onNearbyCamerasClick: (closestCamera: ATVideoboard) -> Unit
    ): MapScreenBottomSheetLayouts()

    class TravelerInformationSystems(
        val mapLayer: MapLayer,
        val travelerInformationSystem: ATTravelerInformationSystem
    ): MapScreenBottomSheetLayouts()

    object Loading: MapScreenBottomSheetLayouts()

    class Error(val error: String): MapScreenBottomSheetLayouts()

    object Location: MapScreenBottomSheetLayouts()
}
