/*
 * Holds a city's numeric id and nullable name for Gson and kotlinx serialization.
 */
package edu.ua.caps.algoTraffic.models.place

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ATCity(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
)
