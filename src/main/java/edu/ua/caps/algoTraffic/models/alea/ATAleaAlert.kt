package edu.ua.caps.algoTraffic.models.alea

import com.google.gson.annotations.SerializedName

/**
 * An ALEA alert, such as an Amber alert.
 *
 * @property tickerText The alert's one-line text for the map's ticker.
 */
data class ATAleaAlert(
    @SerializedName("tickerText") val tickerText: String?
)
