/*
 * Enumerates the road and place kinds, Interstate through Unknown, as constants.
 */
package edu.ua.caps.algoTraffic.models.place.enums

enum class ATPlaceType {
    Interstate,
    USHighway,
    StateHighway,
    Arterial,
    MilePost,
    ExitRamp,
    CountyRoad,
    Unknown
}
