package edu.ua.caps.algoTraffic.models.user

/**
 * A model for the authorization profile of a user's account.
 * @param organization The organization this user is associated with.
 * @param role The roles this user holds within their organization.
 * @param privileges The privileges that this user is authorized to access.
 */
data class AAUserAuthorizationProfile (
    val organization: String?,
    val role: List<String>?,
    val privileges: List<String>?
) {
    /**
     * Null, empty or unrecognised privilege strings all give BaseVideoPrivileges, so the result is
     * never below tier 0.
     */
    fun getVideoboardTimePrivileges() : AAUserAuthorizationProfilePrivileges {
        if(privileges == null)
            return AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges
        if(privileges.isEmpty())
            return AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges

        var highestPriv =  AAUserAuthorizationProfilePrivileges.BaseVideoPrivileges
        privileges.forEach { str ->
            val privQuery = AAUserAuthorizationProfilePrivileges.createFromString(str)
            // Strict comparison keeps the first match among equal tiers, e.g. [MediaStreamAccess,
            // InternalStreamAccess] gives MediaStreamAccess.
            if (privQuery.tier > highestPriv.tier) {
                highestPriv = privQuery
            }
        }
        return highestPriv
    }

}
