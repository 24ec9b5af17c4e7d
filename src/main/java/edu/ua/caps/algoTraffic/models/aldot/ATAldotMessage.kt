package edu.ua.caps.algoTraffic.models.aldot

import com.google.gson.annotations.SerializedName

/**
 * A message from ALDOT to travelers.
 *
 * @property tickerText The message's one-line text for the map's ticker.
 */
data class ATAldotMessage(
    @SerializedName("tickerText") val tickerText: String?
)
