/*
 * Supplies the standard kotlinx coroutine dispatchers through the DispatcherProvider interface, so
 * callers take them from the provider instead of from Dispatchers directly.
 */
package edu.ua.caps.algoTraffic.coroutineproviders

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The app's [DispatcherProvider]: the standard [Dispatchers].
 */
class StandardDispatchers : DispatcherProvider {
    override val main: CoroutineDispatcher = Dispatchers.Main
    override val io: CoroutineDispatcher = Dispatchers.IO
    override val default: CoroutineDispatcher = Dispatchers.Default
    override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
}
