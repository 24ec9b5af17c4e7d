/*
 * Declares the four coroutine dispatchers an implementation must supply, so callers take them from
 * one injected source.
 */
package edu.ua.caps.algoTraffic.coroutineproviders

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Provides different CoroutineDispatchers.
 */
interface DispatcherProvider {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
    val unconfined: CoroutineDispatcher
}
