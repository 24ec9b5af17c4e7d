/*
 * Wraps one mutable, nullable ordinates value, which Gson names ordinates.
 */
package edu.ua.caps.algoTraffic.models.route

import com.google.gson.annotations.SerializedName

import edu.ua.caps.algoTraffic.models.route.enums.Ordinates

data class CoordinateSequenceFactory(@SerializedName("ordinates") var ordinates: Ordinates?)
