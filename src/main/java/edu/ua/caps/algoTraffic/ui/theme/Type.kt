/*
 * Defines text styles. The Typography passed to MaterialTheme overrides only body1 at 16 sp normal
 * weight, so other Material styles keep their defaults. Standalone styles add a medium 17 sp
 * heading, a font family from R.font.highway_goth, and a 32 sp message board style.
 */
package edu.ua.caps.algoTraffic.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import edu.ua.caps.algoTraffic.R

val Typography = Typography(
    body1 = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp
    )
)
val SmallerH6TextStyle = TextStyle(
    fontWeight = FontWeight.Medium,
    fontSize = 17.sp,
    letterSpacing = 0.15.sp
)
/**
 * Private, so the LCD font is only used through messageBoardTextStyle.
 */
private val messageBoardFont = FontFamily(
    Font(R.font.jd_lcd_rounded)
)
val highwayGothicFont = FontFamily(
    Font(R.font.highway_goth)
)
/**
 * This is the only public way to reach the private messageBoardFont family.
 */
val messageBoardTextStyle = TextStyle(
    fontFamily = messageBoardFont,
    fontWeight = FontWeight.Normal,
    fontSize = 32.sp,
)
