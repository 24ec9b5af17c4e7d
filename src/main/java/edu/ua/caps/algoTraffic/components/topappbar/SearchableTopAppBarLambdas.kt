/*
 * Keeps the searchable top app bar's fixed pieces as shared composable lambdas. The bar gets back
 * and search icons. The search field gets placeholder text, a leading back icon and a trailing
 * clear icon.
 */
package edu.ua.caps.algoTraffic.components.topappbar

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:property-naming", "ktlint:standard:backing-property-naming")
object SearchableTopAppBarLambdas {
  // Back arrow icon
  @JvmField
  val lambda1: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = "Back",
      )
    }

  // Search icon
  @JvmField
  val lambda2: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = "Search",
      )
    }

  // Placeholder text of the search field
  @JvmField
  val lambda3: @Composable () -> Unit =
    {
      Text(
        text = "Search Cameras...",
        modifier = @Suppress("ktlint:standard:max-line-length") Modifier.alpha(0.8f),
        color = MaterialTheme.colors.onPrimary,
      )
    }

  // Leading back icon of the search field
  @JvmField
  val lambda4: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "",
        modifier = @Suppress("ktlint:standard:max-line-length") Modifier.padding(15.dp).size(24.dp),
      )
    }

  // Trailing clear icon of the search field
  @JvmField
  val lambda5: @Composable () -> Unit =
    {
      Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "",
        modifier = @Suppress("ktlint:standard:max-line-length") Modifier.padding(15.dp).size(24.dp),
      )
    }
}
