/*
 * Gives the page indicator white ripples whose alpha follows the system dark-theme setting.
 */
@file:Suppress("DEPRECATION_ERROR")

package edu.ua.caps.algoTraffic.components.videoboard.controls

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object VideoControlsRippleTheme : RippleTheme {

    @Composable
    override fun defaultColor() = Color.White

    @Composable
    override fun rippleAlpha() = RippleTheme.defaultRippleAlpha(
        Color.White,
        lightTheme = !isSystemInDarkTheme()
    )
}
