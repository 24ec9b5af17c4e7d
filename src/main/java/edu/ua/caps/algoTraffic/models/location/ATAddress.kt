package edu.ua.caps.algoTraffic.models.location

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * @property streetNumber The string-based line number on the street
 * @property street The name of the street the point is located on
 * @property city The city the point is located in
 * @property county The county the point is located in
 * @property stateCode The 2-letter state code the point is located in (Ex.: "AL")
 * @property state The English-translated name of the state the point is located in (Ex.: "Alabama")
 * @property countryCode The 2-letter country code the point is located in (Ex.: "US")
 * @property country The English-translated name of the country the point is located in (Ex.: "USA")
 */
@Serializable
data class ATAddress(
    @SerializedName("streetNumber") val streetNumber: String?,
    @SerializedName("street") val street: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("county") val county: String?,
    @SerializedName("stateCode") val stateCode: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("countryCode") val countryCode: String?,
    @SerializedName("country") val country: String?
)
