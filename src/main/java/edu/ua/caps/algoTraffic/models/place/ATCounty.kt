/*
 * Holds a county's numeric id and nullable name; only Gson annotations are applied.
 */
package edu.ua.caps.algoTraffic.models.place

import com.google.gson.annotations.SerializedName

data class ATCounty(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
)
