/*
 * Lists the three map styles a user can pick, each tied to a preview drawable and to a HERE SDK
 * map scheme for day and for night. mapScheme reads the context's UI mode and returns the night
 * scheme when night mode is on, otherwise the day scheme.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.models

import android.content.Context
import android.content.res.Configuration

import androidx.annotation.DrawableRes

import com.google.gson.annotations.SerializedName
import com.here.sdk.mapview.MapScheme

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.annotations.LocalEnum

@LocalEnum
enum class SelectableMapType {
    @SerializedName("Default")
    Default,

    @SerializedName("Satellite")
    Satellite,

    @SerializedName("Terrain")
    Terrain;

    val imageResource: Int
        @DrawableRes get() {
            return when (this) {
                Default   -> R.drawable.map_type_normal
                Satellite -> R.drawable.map_type_satellite
                Terrain -> R.drawable.map_type_terrain
            }
        }

    val lightMapType: MapScheme
        get() {
            return when (this) {
                Default   -> MapScheme.NORMAL_DAY
                Satellite -> MapScheme.HYBRID_DAY
                Terrain -> MapScheme.SATELLITE
            }
        }
    val darkMapType: MapScheme
        get() {
            return when (this) {
                Default   -> MapScheme.NORMAL_NIGHT
                Satellite -> MapScheme.HYBRID_NIGHT
                // Terrain gives SATELLITE in both day and night, so mapScheme returns the same
                // scheme for it whatever the UI mode.
                Terrain -> MapScheme.SATELLITE
            }
        }

    fun mapScheme(context: Context): MapScheme {
        // Masking uiMode keeps only the night bits, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both fall through to the light scheme.
        return if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) darkMapType
        else lightMapType
    }

}
