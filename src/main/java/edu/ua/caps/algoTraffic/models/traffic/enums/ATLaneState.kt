/*
 * Describes whether a lane is open, affected or closed, and gives each state a display color. The
 * when has no else, so a new state will not compile until it gets a color.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import androidx.compose.ui.graphics.Color
import com.google.gson.annotations.SerializedName
import edu.ua.caps.algoTraffic.ui.theme.laneGreen
import edu.ua.caps.algoTraffic.ui.theme.laneRed
import edu.ua.caps.algoTraffic.ui.theme.laneYellow

enum class ATLaneState {
    @SerializedName("Open") Open,
    @SerializedName("Affected") Affected,
    @SerializedName("Closed") Closed,
    @SerializedName("Unknown") Unknown;

    val color: Color
        get() {
            return when (this) {
                ATLaneState.Open -> laneGreen
                ATLaneState.Affected -> laneYellow
                ATLaneState.Closed -> laneRed
                // Unknown uses the stock Compose gray rather than a theme color.
                ATLaneState.Unknown -> Color.Gray
            }
        }
}
