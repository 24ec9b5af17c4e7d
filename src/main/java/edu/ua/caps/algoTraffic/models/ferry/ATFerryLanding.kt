package edu.ua.caps.algoTraffic.models.ferry

import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import kotlinx.serialization.Serializable

/**
 * allowVehiclesOver21Feet is non-null with no default, so decoding fails if that field is absent.
 */
@Serializable
// Represents a landing together with the ferries that serve it.
data class ATFerryLanding constructor(
    var name: String?,
    var ferries: List<ATFerry?>?,
    var estimatedWaitTime: String?,
    var allowVehiclesOver21Feet: Boolean
) : DecodableAlgoObject {
    val subtitle: String?
        get() = name

    val title: String
        get() = "Ferry"
}
