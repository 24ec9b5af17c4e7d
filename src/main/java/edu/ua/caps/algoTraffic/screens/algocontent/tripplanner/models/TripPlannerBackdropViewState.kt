/*
 * Lists the trip planner backdrop states: empty, choosing start, choosing destination.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

enum class TripPlannerBackdropViewState {
    Empty,
    SelectStartLocation,
    SelectDestination
}
