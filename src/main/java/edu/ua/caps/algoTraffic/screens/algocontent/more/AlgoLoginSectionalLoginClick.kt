/*
 * Click handler that asks the supplied auth callback to begin login by sending StartLogin.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import edu.ua.caps.algoTraffic.AuthAction

internal class AlgoLoginSectionalLoginClick(private val authAction: (AuthAction) -> Unit) :
    () -> Unit {
    override fun invoke() = authAction.invoke(AuthAction.StartLogin)
}
