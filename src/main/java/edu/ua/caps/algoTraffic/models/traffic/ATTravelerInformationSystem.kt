/*
 * Describes one traveler information system so that both Gson and kotlinx.serialization can decode
 * it, and reads its title and subtitle straight from the name and state fields.
 */
package edu.ua.caps.algoTraffic.models.traffic

import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both annotation sets map markerIcons to the JSON key markerImageUrl, so either library reads the
 * same payload.
 */
@Serializable
data class ATTravelerInformationSystem (
    @SerializedName("state") var state: String?,
    @SerializedName("systemName") var systemName: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("markerImageUrl") @SerialName("markerImageUrl") var markerIcons: Map<String, String>?,
    @SerializedName("webAppUrl") var webAppUrl: String?,
    @SerializedName("playStoreUrl") var playStoreUrl: String?,
    @SerializedName("appStoreUrl") var appStoreUrl: String?,
) : DecodableAlgoObject {
    /**
     * Null whenever systemName is null, with no fallback.
     */
    val title: String?
        get()  {
            return systemName
        }

    val subtitle: String?
        get()  {
            return state
        }
}
