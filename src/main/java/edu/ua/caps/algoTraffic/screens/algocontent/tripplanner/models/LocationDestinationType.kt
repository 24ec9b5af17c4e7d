/*
 * Names the two ends of a trip an item can fill.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

enum class LocationDestinationType {
    StartLocation,
    Destination
}
