/*
 * Routing measurement systems, Metric or Imperial, bound by Gson to identically named strings.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATRoutingUnitType {
    @SerializedName("Metric")
    Metric,
    @SerializedName("Imperial")
    Imperial;
}
