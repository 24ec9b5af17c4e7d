package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import edu.ua.caps.algoTraffic.models.facility.ATFacilityParking

/**
 * Comparator used to sort the ATFacilityParking objects by the ordinal of their
 * [edu.ua.caps.algoTraffic.models.facility.enums.ATParkingType]; parking spots without a type come first.
 */
class ParkingTypeComparator<T> : Comparator<ATFacilityParking> {
    /**
     * compareValues ranks null below any value, so untyped spots sort before ordinal 0.
     */
    override fun compare(
        o1: ATFacilityParking,
        o2: ATFacilityParking
    ): Int = compareValues(o1.type?.ordinal, o2.type?.ordinal)
}
