/*
 * Describes one lane by its integer placement, with state and type left null when absent.
 */
package edu.ua.caps.algoTraffic.models.traffic

import edu.ua.caps.algoTraffic.models.traffic.enums.ATLaneState
import edu.ua.caps.algoTraffic.models.traffic.enums.ATLaneType
import kotlinx.serialization.Serializable

@Serializable
data class ATLane (
    val state: ATLaneState? = null,
    val type: ATLaneType? = null,
    val placement: Int

)
