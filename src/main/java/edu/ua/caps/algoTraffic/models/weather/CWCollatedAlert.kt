/*
 * Groups alert ids and the areas they cover under one name and category, and derives display text
 * from these fields through read-only properties; it implements DecodableAlgoObject.
 */
package edu.ua.caps.algoTraffic.models.weather

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType

data class CWCollatedAlert(
    @SerializedName("id") val id: String?,
    @SerializedName("alerts") val alerts: List<String?>?,
    @SerializedName("name") val name: String?,
    @SerializedName("orderOfPrecedence") val orderOfPrecedence: Int,
    @SerializedName("zIndex") val zIndex: Long,
    @SerializedName("category") val category: CWAlertCategory?,
    @SerializedName("areas") val areas: List<CWArea?>?,
    @SerializedName("type") val type: CWFeaturePropertiesType?) : DecodableAlgoObject {

    val subtitle: String = "National Weather Service Alerts"

    /**
     * Reads name on each access, so it is null whenever name is null.
     */
    val title: String?
        get() = this.name

    val legendTitle: String
        get() = category?.name ?: "Special Weather Statement"
}
