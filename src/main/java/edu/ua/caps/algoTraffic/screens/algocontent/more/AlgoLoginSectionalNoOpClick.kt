/*
 * Click handler that does nothing when invoked, shared as one instance.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

internal object AlgoLoginSectionalNoOpClick : () -> Unit {
    override fun invoke() = Unit
}
