/*
 * Composable that places the traffic speed legend item inside a column layout of the map legend.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map.legend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import edu.ua.caps.algoTraffic.components.legenditems.LegendTrafficSpeedItem

@Composable
internal fun ColumnScope.LegendTrafficSpeedLambda() {
    LegendTrafficSpeedItem()
}
