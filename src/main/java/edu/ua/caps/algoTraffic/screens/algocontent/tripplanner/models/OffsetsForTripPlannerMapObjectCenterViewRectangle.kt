/*
 * Holds two mutable pixel offsets, bar height and padding, both defaulting to zero.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

data class OffsetsForTripPlannerMapObjectCenterViewRectangle(
    var heightOfLocationDestinationBarInPixels: Int = 0,
    var paddingInPixels: Int = 0
)
