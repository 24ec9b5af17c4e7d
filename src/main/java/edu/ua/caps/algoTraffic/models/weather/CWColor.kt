/*
 * Holds an RGBA color read from JSON and converts it to Android's packed ARGB int, optionally
 * replacing the stored alpha.
 */
package edu.ua.caps.algoTraffic.models.weather

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class CWColor(
    @SerializedName("red") val red: Int,
    @SerializedName("green") val green: Int,
    @SerializedName("blue") val blue: Int,
    @SerializedName("alpha") val alpha: Double,
    @SerializedName("hex") val hex: String?
) {

    fun getColorArgb(optionalAlphaOverrideValue: Float? = null): Int? {
        // Alpha is stored as a 0..1 fraction; Color.argb expects 0..255
        val alphaValueInInteger: Int = run {
            // An override takes precedence over the stored alpha. Both are scaled by 255 and
            // truncated, so 0.5 gives 127 and 1.0 gives 255.
            optionalAlphaOverrideValue?.let {
                (it * 255).toInt()
            } ?: run {
                (this.alpha * 255).toInt()
            }
        }

        return try {
            Color.argb(alphaValueInInteger, this.red, this.green, this.blue)
        } catch (exception: java.lang.Exception) {
            // Any exception from Color.argb yields null instead of propagating.
            null
        }

    }

}
