/*
 * Passes a traffic event id to the view model and returns its nearby cameras as a videoboard, or
 * null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.models.video.ATVideoboard

class TrafficEventCameraLookup(private val viewModel: TripPlannerViewModel)
{
    suspend operator fun invoke(eventId: Long): ATVideoboard?
    {
        return viewModel.getTrafficEventNearbyCameras(eventId)
    }
}
