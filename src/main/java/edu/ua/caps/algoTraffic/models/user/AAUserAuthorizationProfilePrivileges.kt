package edu.ua.caps.algoTraffic.models.user

import edu.ua.caps.algoTraffic.utilities.days
import edu.ua.caps.algoTraffic.utilities.minutes
import edu.ua.caps.algoTraffic.utilities.seconds

/**
 * The stream privileges a user can hold. Each has a tier, where a higher tier takes precedence,
 * and a time that the privilege grants.
 */
enum class AAUserAuthorizationProfilePrivileges (
    val keyword: String,
    val tier: Short,
    val time: Long
) {
    /**
     * Four entries share tier 1, so a user's order of privileges decides which of them is chosen.
     */
    UnlimitedStreaming("UnlimitedStreaming", 2, 7L.days()),
    MediaStreamAccess("MediaStreamAccess", 1, 30L.minutes()),
    FirstResponderStreamAccess("FirstResponderStreamAccess", 1, 30L.minutes()),
    PrivateSectorLimitedStreamAccess("PrivateSectorLimitedStreamAccess", 1, 30L.minutes()),
    InternalStreamAccess("InternalStreamAccess", 1, 30L.minutes()),
    BaseVideoPrivileges("BaseVideoPrivileges", 0, 60L.seconds());

    companion object {
        /**
         * valueOf matches the constant name exactly, case included, not keyword. Null and unknown
         * names both give BaseVideoPrivileges instead of throwing.
         */
        fun createFromString(string: String?) : AAUserAuthorizationProfilePrivileges
        {
            return try {
                string?.let { valueOf(it) } ?: BaseVideoPrivileges
            } catch (e: IllegalArgumentException) {
                BaseVideoPrivileges
            }
        }
    }
}
