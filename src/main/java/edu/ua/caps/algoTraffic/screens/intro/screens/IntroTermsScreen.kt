/*
 * Shows the terms of use as full-size scrolling text. The terms_of_use string resource is resolved
 * for the current configuration, wrapped as an AnnotatedString, and passed to
 * VerticalScrollableText with padded text in the onBackground color.
 */
package edu.ua.caps.algoTraffic.screens.intro.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.text.scrollable.GradientEdge
import edu.ua.caps.algoTraffic.components.text.scrollable.VerticalScrollableText
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

/**
 * The gradient edge color defaults to the theme background, and callers on another surface can
 * pass their own.
 */
@Composable
fun IntroTermsScreen(
    gradientEdgeColor: Color = MaterialTheme.colors.background
) = VerticalScrollableText(
    text = AnnotatedString(stringResource(id = R.string.terms_of_use)),
    modifier = Modifier.fillMaxSize(),
    textModifier = Modifier.padding(defaultViewPadding),
    gradientEdge = GradientEdge(gradientEdgeColor),
    color = MaterialTheme.colors.onBackground
)
