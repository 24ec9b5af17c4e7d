/*
 * Holds one weather area record whose fields map to JSON keys through Gson's @SerializedName and
 * are also marked @Serializable. Its compareTo gives the natural order used when areas are sorted.
 */
package edu.ua.caps.algoTraffic.models.weather

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.weather.enums.CWAreaAbbreviation
import edu.ua.caps.algoTraffic.models.weather.enums.CWFeaturePropertiesType

import kotlinx.serialization.Serializable

@Serializable
data class CWArea(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("area") val area: CWAreaAbbreviation?,
    @SerializedName("type") val type: CWFeaturePropertiesType?) : Comparable<CWArea> {
    // Orders by area, then by description; a missing value sorts before a present one, and two missing
    // values are equal.
    override fun compareTo(other: CWArea): Int {
        // The result is only ever -1, 0 or 1, and areas compare by enum declaration order.
        if (compareValues(this.area, other.area) <= 0) {
            return if (compareValues(this.area, other.area) < 0) {
                -1
            } else {
                if (compareValues(this.description, other.description) <= 0) {
                    if (compareValues(this.description, other.description) < 0) {
                        -1
                    } else {
                        // Equal only when area and description both match or are both null, e.g.
                        // the same area with descriptions "North" and "North".
                        0
                    }
                } else {
                    1
                }
            }
        } else {
            return 1
        }
    }

}
