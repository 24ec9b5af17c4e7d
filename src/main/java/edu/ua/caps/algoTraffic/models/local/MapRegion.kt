/*
 * Lists the fixed map regions that can be centered on. Each has a display title, a center latitude
 * and longitude in decimal degrees, and a zoom level.
 */
package edu.ua.caps.algoTraffic.models.local

import edu.ua.caps.algoTraffic.annotations.LocalEnum

@LocalEnum
enum class MapRegion(
    val title: String,
    val latitude: Double,
    val longitude: Double,
    val zoom: Double,
) {
    /**
     * The statewide entry uses zoom 7.0, wider than the 10.0 used by every city, so a larger area
     * fits. Declaration order is the order values() returns: the state first, then the cities
     * alphabetically.
     */
    ALABAMA(
        "Alabama",
        latitude=32.73376211747177,
        longitude=-86.71443644911051,
        zoom=7.0,
    ),
    AUBURN(
        "Auburn",
        latitude=32.609857,
        longitude=-85.480782,
        zoom=10.0,
    ),
    BIRMINGHAM(
        "Birmingham",
        latitude= 33.52066,
        longitude= -86.80249,
        zoom=10.0,
    ),
    DOTHAN(
        "Dothan",
        latitude= 31.223231,
        longitude= -85.390489,
        zoom=10.0,
    ),
    FLORENCE(
        "Florence",
        latitude= 34.790721,
        longitude= -87.680518,
        zoom=10.0,
    ),
    HUNTSVILLE(
        "Huntsville",
        latitude= 34.730369,
        longitude= -86.586104,
        zoom=10.0,
    ),
    MOBILE(
        "Mobile",
        latitude= 30.695366,
        longitude= -88.039892,
        zoom=10.0,
    ),
    MONTGOMERY(
        "Montgomery",
        latitude= 32.366801,
        longitude= -86.299973,
        zoom=10.0,
    ),
    TUSCALOOSA(
        "Tuscaloosa",
        latitude= 33.209841,
        longitude= -87.569173,
        zoom=10.0,
    );
}
