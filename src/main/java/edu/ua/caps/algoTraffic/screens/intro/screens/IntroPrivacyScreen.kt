package edu.ua.caps.algoTraffic.screens.intro.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import edu.ua.caps.algoTraffic.components.text.scrollable.GradientEdge
import edu.ua.caps.algoTraffic.components.text.scrollable.VerticalScrollableText
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.utilities.stringPrivacyPolicy

/**
 * Will display the privacy policy of algoTraffic.
 */
@Composable
fun IntroPrivacyScreen(
    gradientEdgeColor: Color = MaterialTheme.colors.background
) = VerticalScrollableText(
    text = stringPrivacyPolicy,
    modifier = Modifier.fillMaxSize(),
    textModifier = Modifier.padding(defaultViewPadding),
    gradientEdge = GradientEdge(gradientEdgeColor),
    color = MaterialTheme.colors.onBackground
)
