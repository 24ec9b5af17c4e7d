/*
 * Lists the refresh periods that can be selected, each giving its period through minutes() and a
 * short label. The SerializedName values match the constant names, so Gson writes and reads each
 * constant by that exact name.
 */
package edu.ua.caps.algoTraffic.models.local

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.annotations.LocalEnum
import edu.ua.caps.algoTraffic.utilities.minutes

@LocalEnum
enum class RefreshInterval {
    @SerializedName("ONE_MINUTE")
    ONE_MINUTE,
    @SerializedName("FIVE_MINUTE")
    FIVE_MINUTE,
    @SerializedName("TEN_MINUTE")
    TEN_MINUTE,
    @SerializedName("FIFTEEN_MINUTE")
    FIFTEEN_MINUTE,
    @SerializedName("THIRTY_MINUTE")
    THIRTY_MINUTE;

    val timeInMilliseconds: Long
        get() {
            // This is an exhaustive when recomputed on each read, so adding a constant without a
            // case here stops compilation.
            return when (this) {
                ONE_MINUTE -> 1L.minutes()
                FIVE_MINUTE -> 5L.minutes()
                TEN_MINUTE -> 10L.minutes()
                FIFTEEN_MINUTE -> 15L.minutes()
                THIRTY_MINUTE -> 30L.minutes()
            }
        }

    val shortName: String
        get() {
            // The number is picked per constant and " min" is appended, so FIFTEEN_MINUTE gives
            // "15 min".
            return when (this) {
                ONE_MINUTE -> "1"
                FIVE_MINUTE -> "5"
                TEN_MINUTE -> "10"
                FIFTEEN_MINUTE -> "15"
                THIRTY_MINUTE -> "30"
            } + " min"
        }
}
