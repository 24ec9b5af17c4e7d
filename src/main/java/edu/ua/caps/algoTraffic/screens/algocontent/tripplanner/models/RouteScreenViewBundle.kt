/*
 * Pairs any route-screen item with the optional HERE map object built to draw it.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject

data class RouteScreenViewBundle<out T>(
    val routeScreenObject: T,
    val localGeoJsonTypeToHEREMapObject: LocalGeoJsonTypeToHEREMapObject? = null
)
