/*
 * Shows an event's timeline: "Start" and "End" labels, an animated bar filled to the share of the
 * interval already elapsed, and the formatted start and end date-times beneath. The incoming
 * instants are converted to system-zone local date-times and held in remembered state, which
 * `LaunchedEffect` blocks refresh whenever the inputs change. The bar's fill is computed from the
 * system clock each time the composable recomposes, through `getDateCompletionPercentage`, and
 * `DateTimeUntilRow` renders the same two state values as text.
 */
package edu.ua.caps.algoTraffic.components.eventprogress

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.components.progressindicators.AnimatedProgressBar
import edu.ua.caps.algoTraffic.ui.theme.getDividerColor
import edu.ua.caps.algoTraffic.utilities.getFormattedDate
import edu.ua.caps.algoTraffic.utilities.getFormattedTime
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

@Composable
fun EventProgress(
    eventColor: Color = Color.DarkGray,
    startTime: Instant?,
    endTime: Instant?,
    modifier: Modifier
) {
    // The color starts as the first `eventColor` and is then kept current by the effect keyed on
    // `eventColor`.
    val color = remember { mutableStateOf(eventColor) }
    // `start` and `end` begin as null and are filled only after the effects run, so the first
    // frame shows "N/A" for both dates and an empty bar.
    val start = remember { mutableStateOf<LocalDateTime?>(null) }
    val end = remember { mutableStateOf<LocalDateTime?>(null) }

    LaunchedEffect(eventColor) {
        color.value = eventColor
    }
    LaunchedEffect(startTime) {
        // A null instant clears the stored value, which sends `DateTimeColumn` back to "N/A" and
        // the bar back to 0.
        start.value = startTime?.toLocalDateTime(TimeZone.currentSystemDefault())
    }
    LaunchedEffect(endTime) {
        end.value = endTime?.toLocalDateTime(TimeZone.currentSystemDefault())
    }

    Column(modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = "Start",
                color = MaterialTheme.colors.onBackground,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "End",
                color = MaterialTheme.colors.onBackground,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.size(4.dp))
        AnimatedProgressBar(
            foregroundBarColor = color.value,
            backgroundBarColor = MaterialTheme.colors.getDividerColor(),
            currentPercent = getDateCompletionPercentage(startDate = start.value, endDate = end.value),
            alwaysPlayAnimation = true
        )
        Spacer(modifier = Modifier.size(4.dp))
        DateTimeUntilRow(start = start.value, end = end.value)
    }
}

// Fraction of the interval between the two dates that has already passed, clamped to 0..1.
private fun getDateCompletionPercentage(startDate: LocalDateTime?, endDate: LocalDateTime?): Float {
    // The result stays 0 when either date is null or when the current time is before the start.
    var percentComplete = 0.0f
    if (startDate != null && endDate != null) {
        // The current time and both dates go through the same system zone, so all three are
        // compared as epoch seconds on one scale.
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            .toInstant(TimeZone.currentSystemDefault()).epochSeconds
        val start = startDate.toInstant(TimeZone.currentSystemDefault()).epochSeconds
        val end = endDate.toInstant(TimeZone.currentSystemDefault()).epochSeconds
        // For example, with start 100 s and end 200 s, now 250 gives 1, now 150 gives 0.5, and now
        // 50 leaves 0.
        if (now > end) {
            percentComplete = 1f
        } else if (now >= start) {
            percentComplete = ((now - start).toDouble() / (end - start).toDouble()).toFloat()
        }
    }
    return percentComplete
}

@Composable
private fun DateTimeUntilRow(start: LocalDateTime?, end: LocalDateTime?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        DateTimeColumn(start)
        Text("until")
        DateTimeColumn(end)
    }
}

@Composable
private fun DateTimeColumn(time: LocalDateTime?) {
    Column {
        // A null date shows "N/A". Otherwise the date and the time are stacked on separate lines
        // using the shared formatting helpers.
        if (time == null) {
            Text(text = "N/A")
        } else {
            Text(text = time.getFormattedDate())
            Text(text = time.getFormattedTime())
        }
    }
}
