/*
 * Holds the plain top app bar's back-arrow icon as one shared composable lambda, exposed with
 * @JvmField as a plain static field.
 */
package edu.ua.caps.algoTraffic.components.topappbar

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming", "ktlint:standard:backing-property-naming")
object DefaultTopAppBarLambdas {
  // Back arrow icon
  @JvmField
  val lambda1: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = "Back",
      )
    }
}
