/*
 * Calling run invokes the failure callback, or does nothing if it is null.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

class RouteFailureHandler(
    private val onFailure: (() -> Unit)?)
{
    suspend fun run() {
        onFailure?.invoke()
    }
}
