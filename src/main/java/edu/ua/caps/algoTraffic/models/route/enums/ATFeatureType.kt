/*
 * Two feature type constants, each bound by Gson to the JSON string of the same spelling.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATFeatureType {
    @SerializedName("Feature")
    Feature,
    @SerializedName("FeatureCollection")
    FeatureCollection;
}
