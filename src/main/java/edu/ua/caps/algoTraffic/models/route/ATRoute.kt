/*
 * Models a route as a DecodableAlgoObject with a required id, optional sections, and Long lists
 * for events and cameras.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import kotlinx.serialization.Serializable

@Serializable
data class ATRoute(
    @SerializedName("id") val id: String,
    @SerializedName("sections") val sections: List<ATRouteSection?>? = null,
    @SerializedName("events") val events: List<Long>? = null,
    @SerializedName("cameras") val cameras: List<Long>? = null
) : DecodableAlgoObject
