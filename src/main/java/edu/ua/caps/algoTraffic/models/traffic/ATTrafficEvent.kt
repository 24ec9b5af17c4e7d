package edu.ua.caps.algoTraffic.models.traffic

import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.location.ATLocation
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.traffic.enums.ATSeverity
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, properties that have defaults may be missing from the input and fall
 * back to null. start, end, lastUpdatedAt and the text fields have no default, so under the
 * library's default settings their keys must be present, though null is accepted. id must be
 * present and non-null.
 */
@Serializable
data class ATTrafficEvent(

    /** The traffic event's id. */
    val id: Long,

    /** The responsible region of the traffic event. */
    val responsibleRegion: ATRegion? = null,

    /** The level of severity of the traffic event. */
    val severity: ATSeverity? = null,

    /** The type of event of the traffic event. */
    val type: ATEventType? = null,

    /** The date-time start of the traffic event. */
    val start: Instant?,

    /** The date-time end of the traffic event. */
    val end: Instant?,

    /** The last date-time updated of the traffic event. */
    val lastUpdatedAt: Instant?,

    /** The title of the traffic event. */
    val title: String?,

    /** The subtitle of the traffic event. */
    val subTitle: String?,

    /** The short subtitle of the traffic event. */
    val shortSubTitle: String?,

    /** The description of the traffic event. */
    val description: String?,

    /** The sign style of the traffic event. */
    val signStyle: ATSignStyle? = null,

    /** The start location of the traffic event. */
    val startLocation: ATLocation? = null,

    /** The end location of the traffic event. */
    val endLocation: ATLocation? = null,

    /** The corresponding lane directions for the traffic event. */
    val laneDirections: List<ATLaneDirection?>? = null,

) : DecodableAlgoObject
