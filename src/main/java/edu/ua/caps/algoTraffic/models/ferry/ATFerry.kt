package edu.ua.caps.algoTraffic.models.ferry

import edu.ua.caps.algoTraffic.models.ferry.enums.ATFerryStatus
import kotlinx.serialization.Serializable

@Serializable
// A single ferry, as listed in an ATFerryLanding, with its current status.
data class ATFerry constructor(
    var name: String?,
    var status: ATFerryStatus?
) {
    /**
     * Subtitle mirrors name and is null whenever name is; title is always the fixed "Ferry".
     */
    val subtitle: String?
        get() = name

    val title: String
        get() = "Ferry"
}
