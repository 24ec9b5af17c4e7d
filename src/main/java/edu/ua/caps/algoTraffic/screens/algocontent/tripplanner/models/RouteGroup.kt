/*
 * Builds the display summary for one route option from its view bundle. The title comes from the
 * zero-based index and the travel time from the route's sections. The event label counts only
 * valid traffic events, and the camera count decides whether the view-cameras option shows. When
 * the route object, its sections or a time is missing, build still returns a group, with "Not
 * Available", zero events and zero cameras.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration

private const val defaultNumberOfTrafficEventsString = "No Traffic Events"

data class RouteGroup(
    val title: String,
    val time: String,
    val index: Int,
    val numberOfTrafficEventsString: String = defaultNumberOfTrafficEventsString,
    val numberOfTrafficEvents: Int = 0,
    val numberOfCameras: Int = 0,
    val shouldShowViewCameras: Boolean,
    val linkedRouteViewData: RouteScreenViewBundle<RouteScreenRouteViewBundle?>
) {
    companion object {

        fun build(index: Int, linkedRouteViewData: RouteScreenViewBundle<RouteScreenRouteViewBundle?>): RouteGroup {
            // The index is zero-based, so index 0 gives "Route 1".
            val title = "Route ${index + 1}"

            // first()/last() throw on an empty section list; treat that as an unknown time
            val departureTime = try {linkedRouteViewData.routeScreenObject?.route?.route?.sections?.first()?.departureTime} catch (ex: Exception) {null}
            val arrivalTime = try {linkedRouteViewData.routeScreenObject?.route?.route?.sections?.last()?.arrivalTime} catch (ex: Exception) {null}
            // The elapsed time spans the whole trip, from the first section's departure to the
            // last section's arrival. It is null if either end is unknown.
            val diffSeconds = if (arrivalTime == null || departureTime == null) null else arrivalTime.epochSeconds - departureTime.epochSeconds
            val timeInSeconds = if (diffSeconds == null) null else diffSeconds.toDuration(DurationUnit.SECONDS).toJavaDuration()

            // Each part is the remainder within its larger unit, not a total. For example, 90061
            // seconds gives 1 day, 1 hour, 1 minute and 1 second.
            val daysPart = timeInSeconds?.toDaysPart()
            val hoursPart = timeInSeconds?.toHoursPart()
            val minutesPart = timeInSeconds?.toMinutesPart()
            val secondsPart = timeInSeconds?.toSecondsPart()

            var timeString = ""
            if (daysPart != null && daysPart > 0) {
                timeString = "${daysPart}d"
            }
            if (hoursPart != null && hoursPart > 0) {
                val hourStr = "${hoursPart}h"
                timeString += if (timeString.isEmpty()) hourStr else " $hourStr"
            }
            // Seconds show only when nothing larger does: 45 s gives "< 1m", and 3725 s gives "1h
            // 2m" with its 5 s dropped. A zero minute part after a day or hour adds nothing, so
            // 86400 s reads "1d", and 0 s reads "Not Available".
            if (minutesPart != null) {
                timeString += if (minutesPart == 0 && timeString.isEmpty()) {
                        if (secondsPart != null && secondsPart > 0) "< 1m" else "Not Available"
                    } else if (minutesPart > 0) {
                        val minStr = "${minutesPart}m"
                        if (timeString.isEmpty()) minStr else " $minStr"
                }
                else {
                    ""
                }
            }
            // This catches a null duration, where none of the blocks above added any text.
            if (timeString.isEmpty()) timeString = "Not Available"


            // This counts only events that pass isValid(), not every bundled event. A missing
            // route object counts as zero.
            val numberOfTrafficEvents = linkedRouteViewData.routeScreenObject?.numberOfValidTrafficEvents ?: 0
            // The label uses the singular only for exactly one event.
            val numberOfTrafficEventsString = when(numberOfTrafficEvents) {
                0 -> "No Traffic Events"
                1 -> "$numberOfTrafficEvents Traffic Event"
                else -> "$numberOfTrafficEvents Traffic Events"
            }

            val numberOfCameras = linkedRouteViewData.routeScreenObject?.numberOfCameras ?: 0
            // The view-cameras option is offered only when the route has at least one camera.
            val shouldShowViewCameras = (numberOfCameras > 0)

            return RouteGroup(title, timeString, index, numberOfTrafficEventsString, numberOfTrafficEvents, numberOfCameras, shouldShowViewCameras, linkedRouteViewData)
        }
    }
}
