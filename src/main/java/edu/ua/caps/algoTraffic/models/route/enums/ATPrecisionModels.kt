/*
 * Precision model kinds Floating, FloatingSingle and Fixed, each read and written by Gson under
 * its own name.
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATPrecisionModels {
    @SerializedName("Floating")
    Floating,
    @SerializedName("FloatingSingle")
    FloatingSingle,
    @SerializedName("Fixed")
    Fixed;
}
