/*
 * Keeps one composable lambda that draws a rounded close icon and hands it out through an internal
 * getter.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.tripplanner

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable

object ComposableSingletonsTripPlannerShowAllSheetKt {
  /**
   * Created once, so every getLambda_1 call returns this same instance.
   */
  private val lambda_1: @Composable () -> Unit = { Icon(Icons.Rounded.Close, "Close") }

  internal fun getLambda_1(): @Composable () -> Unit = lambda_1
}
