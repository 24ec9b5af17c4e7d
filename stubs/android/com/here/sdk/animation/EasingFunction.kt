/*
 * STAND-IN for the HERE SDK's easing functions (com.here.sdk.animation), part of a map renderer that
 * can't be had here. Camera animations are applied at once, so the easing is not used.
 */
package com.here.sdk.animation

enum class EasingFunction { IN_OUT_QUINT }
