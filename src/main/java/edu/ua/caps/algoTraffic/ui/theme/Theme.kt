/*
 * Wraps content in MaterialTheme, picking the dark or light palette from darkTheme, which defaults
 * to the system setting. It then recolors the status and navigation bars to match. Typography and
 * Shapes come from the sibling theme files.
 */
package edu.ua.caps.algoTraffic.ui.theme

import android.annotation.SuppressLint
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@SuppressLint("ConflictingOnColor")
private val DarkColorPalette = darkColors(
    primary = AlgoGreenLightVersion,
    primaryVariant = algoGreen,
    secondary = algoGreen,
    background = DarkModeBackgroundColor,
    onPrimary = Color.White
)

@SuppressLint("ConflictingOnColor")
private val LightColorPalette = lightColors(
    primary = algoGreen,
    primaryVariant = algoGreen,
    secondary = algoGreen,
    background = VeryLightGray,
    surface = Color.White,
    onSurface = Color.Gray
)

@Composable
fun AlgoTrafficTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val systemUiController = rememberSystemUiController()
    val useDarkIcons = !darkTheme
    // DarkColorPalette sets no surface, so dark mode gets the darkColors default surface. Light
    // mode uses primary, which is algoGreen.
    val surfaceColor = if (darkTheme) DarkColorPalette.surface else LightColorPalette.primary
    // SideEffect runs after each successful composition, so the bar colors are reapplied when
    // darkTheme changes.
    SideEffect {
        // darkIcons is false in both themes, so status bar icons stay light either way.
        systemUiController.setStatusBarColor(
            color = surfaceColor,
            darkIcons = false
        )
        // useDarkIcons is !darkTheme, so navigation bar icons are dark only in the light theme.
        systemUiController.setNavigationBarColor(
            color = Color.Transparent,
            darkIcons = useDarkIcons
        )
    }
    MaterialTheme(
        colors = if (darkTheme) DarkColorPalette else LightColorPalette,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
