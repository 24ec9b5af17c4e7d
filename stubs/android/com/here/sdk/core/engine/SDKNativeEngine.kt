/*
 * STAND-IN for the HERE SDK's engine (com.here.sdk.core.engine), part of a map renderer that can't be
 * had here. It only keeps the shared instance that the app makes and disposes; the keys are not checked.
 */
package com.here.sdk.core.engine

import android.content.Context

class SDKOptions(val accessKeyId: String, val accessKeySecret: String)

class SDKNativeEngine private constructor(val options: SDKOptions) {
    /** Holds no native resources here, so there is nothing to free. */
    fun dispose() {}

    companion object {
        private var shared: SDKNativeEngine? = null

        fun makeSharedInstance(context: Context, options: SDKOptions) {
            shared = SDKNativeEngine(options)
        }

        fun getSharedInstance(): SDKNativeEngine? = shared

        fun setSharedInstance(instance: SDKNativeEngine?) {
            shared = instance
        }
    }
}
