/*
 * Holds a color's red, green, blue channels, fractional alpha and optional hex, and converts them
 * into a packed Android ARGB integer.
 */
package edu.ua.caps.algoTraffic.models.traffic

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ATColor(
    @SerializedName("red")
    val red: Int,
    @SerializedName("green")
    val green: Int,
    @SerializedName("blue")
    val blue: Int,
    @SerializedName("alpha")
    val alpha: Double,
    @SerializedName("hex")
    val hex: String?,
) {
    fun getColorArgb(optionalAlphaOverrideValue: Float? = null): Int? {
        // Alpha is a fraction scaled by 255 and truncated, so 0.5 gives 127; a given override
        // replaces the stored alpha.
        val a = optionalAlphaOverrideValue?.let { (it * 255).toInt() } ?: (this.alpha*255).toInt()
        val r = this.red
        val g = this.green
        val b = this.blue
        return try {
            Color.argb(a, r, g, b)
        } catch (e: Exception) {
            null
        }
    }
}
