/*
 * Turns alignment values, which Gson reads from strings equal to each constant's name, into
 * Compose text alignment for display.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import androidx.compose.ui.text.style.TextAlign
import com.google.gson.annotations.SerializedName

enum class ATAlignment {
    @SerializedName("Left") Left,
    @SerializedName("Center") Center,
    @SerializedName("Right") Right,
    @SerializedName("Full") Full,
    @SerializedName("None") None;

    /**
     * Full becomes Justify, and None falls to the else branch, so it is drawn left-aligned just
     * like Left.
     */
    val textAlignment: TextAlign
        get() {
            return when (this) {
                ATAlignment.Left -> TextAlign.Left
                ATAlignment.Center -> TextAlign.Center
                ATAlignment.Right -> TextAlign.Right
                ATAlignment.Full -> TextAlign.Justify
                else -> TextAlign.Left
            }
        }
}
