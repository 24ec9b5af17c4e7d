/*
 * Models the items that can fill the start or the destination of a trip. Each item carries display
 * strings and, except for MyLocationItem, a geocode. Callers read locationDestinationType to learn
 * which end an item fills, and getIconDrawable for the drawable resource to show beside it.
 * StartLocationItem and DestinationItem return the same icon, so only their type tells them apart.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import androidx.annotation.DrawableRes
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.location.ATGeocode

/**
 * Each subtype supplies its own icon; RecentHistoryItem and MyLocationItem are given the end of
 * the trip they fill, the other two fill a fixed end.
 */
sealed class LocationDestinationItem {
    class StartLocationItem(
        val displayString: String,
        val subDisplayString: String?,
        val baseDisplayString: String,
        val geocode: ATGeocode
    ) : LocationDestinationItem() {
        /**
         * Fixed here, while RecentHistoryItem and MyLocationItem take their type from the caller.
         */
        override val locationDestinationType = LocationDestinationType.StartLocation

        override fun getIconDrawable(): Int {
            return R.drawable.location_colorized
        }
    }

    class RecentHistoryItem(
        override val locationDestinationType: LocationDestinationType,
        val displayString: String,
        val subDisplayString: String?,
        val baseDisplayString: String,
        val geocode: ATGeocode
    ) : LocationDestinationItem() {
        override fun getIconDrawable(): Int {
            return R.drawable.ic_recent_history
        }
    }

    /**
     * Carries no geocode, and its main and base display strings both default to the literal "My
     * Location".
     */
    class MyLocationItem(
        override val locationDestinationType: LocationDestinationType,
        val displayString: String = "My Location",
        val subDisplayString: String? = null,
        val baseDisplayString: String = "My Location"
    ) : LocationDestinationItem() {
        override fun getIconDrawable(): Int {
            return R.drawable.ic_routing_my_location
        }
    }


    class DestinationItem(
        val displayString: String,
        val subDisplayString: String?,
        val baseDisplayString: String,
        val geocode: ATGeocode
    ) : LocationDestinationItem() {
        override val locationDestinationType = LocationDestinationType.Destination

        override fun getIconDrawable(): Int {
            return R.drawable.location_colorized
        }
    }

    /**
     * Which end of the trip the item fills.
     */
    abstract val locationDestinationType: LocationDestinationType

    @DrawableRes
    abstract fun getIconDrawable(): Int
}
