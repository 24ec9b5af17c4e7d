/*
 * Lays out a list section: an optional gray title above a full-width rounded card holding
 * caller-supplied rows, framed by top and bottom spacers, with the title and card sharing the same
 * start and end insets.
 */
package edu.ua.caps.algoTraffic.components.listsectional

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape

/**
 * Every spacing defaults to zero, so a section with no arguments sits flush with its neighbours.
 */
@Composable
fun AlgoListSectional(
  title: String? = null,
  startPadding: Dp = 0.dp,
  endPadding: Dp = 0.dp,
  topPadding: Dp = 0.dp,
  bottomPadding: Dp = 0.dp,
  elevation: Dp = 0.dp,
  content: @Composable ColumnScope.() -> Unit
) = Column {

  // Gap between the title and the card
  val padding by remember { mutableStateOf(8.dp) }
  Spacer(modifier = Modifier.size(topPadding))

  title?.let {
    Text(
      text = it,
      modifier = Modifier.padding(start = startPadding, end = endPadding),
      color = Color.Gray
    )
  }

  // The 8.dp gap is added only when a title exists, so an untitled card follows the top spacer
  // directly.
  title?.let { Spacer(modifier = Modifier.size(padding)) }
    Card(
        modifier = Modifier
          .fillMaxWidth()
          .padding(start = startPadding, end = endPadding),
        shape = roundedCornersListSectionShape,
        backgroundColor = MaterialTheme.colors.surface,
        elevation = elevation
    ) {
        // This gives content its ColumnScope receiver, so its children stack vertically inside the
        // card.
        Column {
            content()
        }
    }
  // The bottom spacer is emitted even at zero, where it takes no space.
  Spacer(modifier = Modifier.size(bottomPadding))

}
