/*
 * Shows up to two scrolling alert banners stacked at the top left of the map, NWS above ALEA. Each
 * banner fades and expands in when its AlertTextState is Content, and shrinks and fades out for
 * any other state. Both use white text, but NWS takes its colours from the NWS map layer and ALEA
 * from the theme's primary colour.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.components.text.marquee.MarqueeText
import edu.ua.caps.algoTraffic.models.local.MapLayer

/**
 * Holds no state of its own, so the caller must pass new AlertTextState values to show or hide a
 * banner.
 */
@Composable
fun MapScreenTextMarquees(
    aleaAlertTextState: AlertTextState,
    nwsAlertTextState: AlertTextState,
    modifier: Modifier
) {
    // Remembered once and shared by both banners, so every recomposition gets the same colour
    // instance.
    val marqueeTextColor = remember { Color.White }
    // The order of children sets the stacking: NWS is placed first, so it sits above ALEA.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // NWS Alerts with smooth animation
        AnimatedVisibility(
            visible = nwsAlertTextState is AlertTextState.Content,
            modifier = Modifier.wrapContentSize(),
            enter = fadeIn() + expandVertically(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // The when smart-casts the state so that content can be read; the else branch covers
            // the exit animation, which still composes this block after the state leaves Content.
            when (nwsAlertTextState) {
                is AlertTextState.Content -> MarqueeText(
                    text = nwsAlertTextState.content,
                    speed = 8.dp,
                    fontColor = marqueeTextColor,
                    backgroundMarqueeColor = MapLayer.NWS.color,
                    borderMarqueeColor = MapLayer.NWS.color,
                )
                else -> {/* Do nothing when this shouldn't show */ }
            }
        }

        // ALEA Alerts with smooth animation
        AnimatedVisibility(
            visible = aleaAlertTextState is AlertTextState.Content,
            modifier = Modifier.wrapContentSize(),
            enter = fadeIn() + expandVertically(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // The colours are read from MaterialTheme at composition, so this banner follows theme
            // changes, unlike the fixed NWS layer colour.
            when (aleaAlertTextState) {
                is AlertTextState.Content -> MarqueeText(
                    text = aleaAlertTextState.content,
                    speed = 8.dp,
                    fontColor = marqueeTextColor,
                    backgroundMarqueeColor = MaterialTheme.colors.primary,
                    borderMarqueeColor = MaterialTheme.colors.primary
                )
                else -> {/* Do nothing when this shouldn't show */ }
            }
        }
    }
}
