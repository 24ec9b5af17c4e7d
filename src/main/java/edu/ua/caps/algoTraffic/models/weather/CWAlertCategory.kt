/*
 * Holds one weather alert category's display data, deserialized from JSON, and turns its optional
 * fill and stroke colors into Android ARGB ints. Each getter uses the CWColor when present and
 * falls back to a gray built here. Callers may pass an alpha override that replaces the alpha the
 * getter would otherwise use. Selected fills get a higher alpha than unselected ones.
 */
package edu.ua.caps.algoTraffic.models.weather

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.models.weather.enums.CWAlertCategoryGroup
import kotlinx.serialization.Serializable

@Serializable
data class CWAlertCategory(
    @SerializedName("name")
    val name: String?,

    @SerializedName("group")
    val group: CWAlertCategoryGroup?,

    @SerializedName("orderOfPrecedence")
    val orderOfPrecedence: Int,

    @SerializedName("fillColor")
    val fillColor: CWColor?,

    @SerializedName("strokeColor")
    val strokeColor: CWColor?
) {
    private val selectedAlphaIncrementer = 0.2f
    private val defaultUnselectedAlpha = 0.5f
    /**
     * The fallback alpha for a selected fill is 0.5 + 0.2 = 0.7.
     */
    private val defaultSelectedAlphaShouldItNotExist = defaultUnselectedAlpha + selectedAlphaIncrementer

    private fun lightGrayColorArgbWithAlpha(alpha: Float): Int
    {
        val lightGrayRed = 211
        val lightGrayGreen = 211
        val lightGrayBlue = 211

        // Alpha is expected in 0..1, is scaled to 0..255 and truncated: 0.7 gives 178 and 0.5
        // gives 127.
        val alphaComponent = (alpha * 255).toInt()

        return Color.argb(alphaComponent, lightGrayRed, lightGrayGreen, lightGrayBlue)
    }

    private fun darkGrayColorArgbWithAlpha(alpha: Float): Int
    {
        val darkGrayRed = 169
        val darkGrayGreen = 169
        val darkGrayBlue = 169

        val alphaComponent = (alpha * 255).toInt()

        return Color.argb(alphaComponent, darkGrayRed, darkGrayGreen, darkGrayBlue)
    }

    fun getStrokeColorArgb(optionalAlphaOverride: Float? = null): Int {
        // stroke colors should pretty much always be as-is, so the fallback is fully opaque
        return strokeColor?.getColorArgb(optionalAlphaOverride)
            ?: darkGrayColorArgbWithAlpha(1.0f)
    }

    fun getUnselectedFillColorArgb(optionalAlphaOverride: Float? = null): Int {
        // A null fill, or a null ARGB from getColorArgb, falls back to half-transparent light
        // gray.
        return fillColor?.getColorArgb(optionalAlphaOverride)
            ?: lightGrayColorArgbWithAlpha(defaultUnselectedAlpha)
    }

    fun getSelectedFillColorArgb(optionalAlphaOverride: Float? = null): Int {
        fillColor?.let {
            // selected polygons are drawn more opaque than their base fill color
            val selectedAlpha = (fillColor.alpha.toFloat() + selectedAlphaIncrementer).coerceAtMost(1.0f)
            // An override wins over the raised alpha, so callers that pass one get no selection
            // boost.
            val argb = fillColor.getColorArgb(optionalAlphaOverride ?: selectedAlpha)

            argb?.let { return it }
        }

        // Reached when fillColor is null or its getColorArgb returned null.
        return lightGrayColorArgbWithAlpha(defaultSelectedAlphaShouldItNotExist)
    }
}
