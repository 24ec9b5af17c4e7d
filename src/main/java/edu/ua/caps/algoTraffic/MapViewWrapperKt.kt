/*
 * Installs the wrapper's tap listener when this composable enters composition and clears it when
 * the effect is disposed, so map taps are only handled while the effect is active; exceptions from
 * either step are swallowed.
 */
@file:JvmName("MapViewWrapperKt")

package edu.ua.caps.algoTraffic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner

import com.here.sdk.mapview.PickMapItemsResult

/**
 * Composable to set gesture listener in compose
 */
@Composable
fun mapViewGestureLifecycleAwareDisposableEffect(mapViewWrapper:MapViewWrapper,
                                                 tapGestureActionRadius: Double = 2.0,
                                                 tapGestureAction:(PickMapItemsResult)->Unit){
    val lifeCycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle, so a new lifecycle object removes the listener and then adds it
    // again.
    DisposableEffect(lifeCycleOwner.lifecycle){
        try {
            mapViewWrapper.addTapGestureListener(tapGestureAction, tapGestureActionRadius)
        }catch (e: Exception){ }
        onDispose {
            try {
                mapViewWrapper.removeTapGestureListener()
            }catch (e: Exception){ }
        }
    }
}
