package edu.ua.caps.algoTraffic.models.local

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.traffic.ATMessageSign
import edu.ua.caps.algoTraffic.ui.theme.algoGreen
import edu.ua.caps.algoTraffic.ui.theme.messageBoardColor

/**
 * The data layers a user can switch on the map, in the order the layer picker shows them. The
 * stored preferences key each layer by its constant name.
 *
 * @property layerName Plural name shown on the layer button, the legend and search results.
 * @property color The layer's accent color.
 * @property icon The layer button's icon, tinted by the button.
 */
enum class MapLayer(val layerName: String, val color: Color, @DrawableRes val icon: Int) {
    ALL("All", algoGreen, R.drawable.ic_layer_all),
    TrafficSpeeds("Traffic", Color(0xFF34C759), R.drawable.ic_layer_traffic),
    Camera("Cameras", algoGreen, R.drawable.ic_layer_camera),
    MessageSign("Message Signs", messageBoardColor, R.drawable.ic_layer_message_sign),
    Ferry("Ferries", Color(0xFF007AFF), R.drawable.ic_layer_ferry),
    Facility("Facilities", Color(0xFF5856D6), R.drawable.ic_layer_facility),
    StateTravelerInformationSystems("Other 511 Systems", Color(0xFF8E8E93), R.drawable.ic_layer_511),
    NWS("Weather Alerts", Color(0xFFFF2D55), R.drawable.ic_layer_weather),
    Roadwork("Roadwork", Color(0xFFFF9500), R.drawable.ic_layer_roadwork),
    RegionalEvent("Regional Events", Color(0xFFAF52DE), R.drawable.ic_layer_regional_event),
    Crash("Crashes", Color(0xFFE53424), R.drawable.ic_layer_crash),
    Incident("Incidents", Color(0xFFFFCC00), R.drawable.ic_layer_incident),
    RoadConditions("Road Conditions", Color(0xFF5AC8FA), R.drawable.ic_layer_road_conditions);

    /**
     * The map marker for one of this layer's decoded objects, or the layer's own marker when
     * [algoObject] is null or gives none. Message signs show whether they are on, facilities
     * their type and whether they are open. Null for layers drawn without markers.
     */
    @DrawableRes
    fun markerImage(algoObject: DecodableAlgoObject? = null): Int? = when (this) {
        MessageSign -> (algoObject as? ATMessageSign)?.getMarkerImage() ?: R.drawable.ic_marker_message_sign_on
        Facility -> (algoObject as? ATFacility)?.markerImage ?: R.drawable.ic_marker_rest_area_open
        Camera -> R.drawable.ic_marker_camera
        Ferry -> R.drawable.ic_marker_ferry
        NWS -> R.drawable.ic_marker_weather
        Roadwork -> R.drawable.ic_marker_roadwork
        RegionalEvent -> R.drawable.ic_marker_regional_event
        Crash -> R.drawable.ic_marker_crash
        Incident -> R.drawable.ic_marker_incident
        RoadConditions -> R.drawable.ic_marker_road_conditions
        ALL, TrafficSpeeds, StateTravelerInformationSystems -> null
    }

    /**
     * Every marker [markerImage] can give for this layer, so the map images can be made once per
     * layer.
     */
    fun getAllHereMapsMarkerResourcesForLayer(): List<Int?> = when (this) {
        MessageSign -> listOf(R.drawable.ic_marker_message_sign_on, R.drawable.ic_marker_message_sign_off)
        Facility -> listOf(
            R.drawable.ic_marker_welcome_center_open, R.drawable.ic_marker_welcome_center_closed,
            R.drawable.ic_marker_rest_area_open, R.drawable.ic_marker_rest_area_closed
        )
        else -> listOfNotNull(markerImage())
    }

    /**
     * The name of one item of this layer, e.g. "Camera" for [Camera].
     */
    fun getSingularLayerName(): String = when (this) {
        Ferry -> "Ferry"
        Facility -> "Facility"
        Crash -> "Crash"
        else -> layerName.removeSuffix("s")
    }
}
