/*
 * Serializable pairing of an optional direction with an optional, null-tolerant lane list.
 */
package edu.ua.caps.algoTraffic.models.traffic

import edu.ua.caps.algoTraffic.models.traffic.enums.ATDirection
import kotlinx.serialization.Serializable

/**
 * Null defaults let either field be omitted when decoding.
 */
@Serializable
data class ATLaneDirection(val direction: ATDirection? = null, val lanes: List<ATLane?>? = null){}
