/*
 * Click handler that forwards StartLogout to the supplied auth callback on every invocation.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import edu.ua.caps.algoTraffic.AuthAction

internal class AlgoLoginSectionalLogoutClick(private val authAction: (AuthAction) -> Unit) :
    () -> Unit {
    override fun invoke() = authAction.invoke(AuthAction.StartLogout)
}
