/*
 * Maneuver kinds that Gson binds to JSON strings; matching is case-sensitive, so the lowercase
 * exit constant accepts only "exit".
 */
package edu.ua.caps.algoTraffic.models.route.enums

import com.google.gson.annotations.SerializedName

enum class ATActionType {
    @SerializedName("Arrive")
    Arrive,
    @SerializedName("Continue")
    Continue,
    @SerializedName("Depart")
    Depart,
    @SerializedName("Ramp")
    Ramp,
    @SerializedName("RoundaboutPass")
    RoundaboutPass,
    @SerializedName("RoundaboutEnter")
    RoundaboutEnter,
    @SerializedName("UTurn")
    UTurn,
    @SerializedName("Turn")
    Turn,
    @SerializedName("Keep")
    Keep,
    @SerializedName("EnterHighway")
    EnterHighway,
    @SerializedName("exit")
    exit,
    /**
     * With no annotation, Gson falls back to the constant name, so this value reads and writes as
     * roundaboutExit.
     */
    roundaboutExit,
    @SerializedName("Unknown")
    Unknown,
    @SerializedName("None")
    None;
}
