package edu.ua.caps.algoTraffic.models.user

/**
 * A user's profile together with the stream privileges derived from it.
 * @param profile The authorization profile of the user, if any.
 * @param streamPrivileges The highest-tier privileges granted by the profile.
 */
data class AlgoProfile (
    val preferredUsername: String? = null,
    val profile: AAUserAuthorizationProfile? = null,
    val streamPrivileges: AAUserAuthorizationProfilePrivileges = AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges
) {
    companion object {
        /**
         * Builds streamPrivileges from profile. The constructor takes any value, which may not
         * match profile.
         */
        fun create(preferredUsername: String? = null, profile: AAUserAuthorizationProfile? = null): AlgoProfile {
            // A missing profile gives BaseVideoPrivileges, the same as a profile with no
            // privileges.
            val streamPrivileges: AAUserAuthorizationProfilePrivileges =
                if (profile == null) AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges
                else profile.getVideoboardTimePrivileges() ?: AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges

            return AlgoProfile(preferredUsername, profile, streamPrivileges)
        }
    }

    fun profileExists(): Boolean {
        return profile != null;
    }
}
