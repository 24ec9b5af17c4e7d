/*
 * Acts as a coroutine scope that runs on the main dispatcher under one Job, which isJobActive
 * reports. It also holds a RouteViewDataCreator.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models

import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class RouteHandler(
    private val repository: AlgoService
): CoroutineScope {
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val isJobActive get() = job.isActive

    /**
     * Runs the lambda on Dispatchers.IO in the receiver scope and returns a Deferred to await its
     * result.
     */
    fun <T>CoroutineScope.asyncIO(ioFun: () -> T): Deferred<T> = async(Dispatchers.IO) { ioFun.invoke() }

    val routeViewDataCreator = RouteViewDataCreator()

}
