/*
 * Lists lane kinds and maps each one to a drawable resource id for a lane icon. Several kinds
 * share a drawable, such as all three shoulders and Gore using the shoulder icon, so an id alone
 * cannot tell the lane type back.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import edu.ua.caps.algoTraffic.R

enum class ATLaneType {
    RightExitRamp,
    LeftTurningLane,
    RightTurningLane,
    ThroughLane,
    SoftShoulder,
    LeftShoulder,
    LeftEntranceRamp,
    LocalLanes,
    RightShoulder,
    LeftMergingLane,
    LeftExitRamp,
    Gore,
    RightEntranceRamp,
    RightMergingLane,
    Unknown;

    /**
     * The when covers every constant without else, so a new lane type must be given an icon or
     * null before it compiles, and callers must handle the null result.
     */
    val image: Int?
        get() {
            val image: Int? = when (this) {
                ATLaneType.RightExitRamp -> R.drawable.ic_lane_left_merge
                ATLaneType.LeftTurningLane -> R.drawable.ic_lane_left_turn
                ATLaneType.RightTurningLane -> R.drawable.ic_lane_right_turn
                ATLaneType.ThroughLane -> R.drawable.ic_lane_through_lane
                ATLaneType.LocalLanes -> R.drawable.ic_lane_through_lane
                ATLaneType.LeftEntranceRamp -> R.drawable.ic_lane_left_merge
                ATLaneType.LeftMergingLane -> R.drawable.ic_lane_left_merge
                ATLaneType.RightMergingLane -> R.drawable.ic_lane_right_merge
                ATLaneType.RightEntranceRamp -> R.drawable.ic_lane_right_merge
                ATLaneType.SoftShoulder -> R.drawable.ic_lane_shoulder
                ATLaneType.LeftShoulder -> R.drawable.ic_lane_shoulder
                ATLaneType.RightShoulder -> R.drawable.ic_lane_shoulder
                ATLaneType.Gore -> R.drawable.ic_lane_shoulder
                ATLaneType.LeftExitRamp -> R.drawable.ic_lane_right_merge
                // Null rather than a placeholder drawable, leaving it to the caller whether to
                // show anything.
                ATLaneType.Unknown -> null
            }
            return image
        }
}
