/*
 * Claim names that the handler looks up in the ID token's additional claims for the username and
 * name parts.
 */
package edu.ua.caps.algoTraffic.auth

object AlgoAuthClaimKeys {
    const val FIRST_NAME = "given_name"
    const val MIDDLE_NAME = "middle_name"
    const val LAST_NAME = "family_name"
    const val PREFERRED_USERNAME = "preferred_username"
}
