/*
 * Authentication requests: start login, start logout, or fetch the profile with success/failure
 * callbacks.
 */
package edu.ua.caps.algoTraffic

import edu.ua.caps.algoTraffic.models.user.AlgoProfile

sealed class AuthAction {
  object StartLogin : AuthAction()
  object StartLogout : AuthAction()
  class RetrieveUserPermissions(
    val onSuccess: (algoUserProfile: AlgoProfile) -> Unit,
    val onFailure: () -> Unit,
  ) : AuthAction()
}
