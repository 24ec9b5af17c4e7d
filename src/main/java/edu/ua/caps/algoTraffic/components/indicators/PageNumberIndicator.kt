/*
 * Draws a horizontally scrolling row of page numbers as circular chips, marks the selected page
 * and keeps it scrolled into view. The caller owns the selection: a click only reports an index
 * through the callback, and the row follows once the caller passes a new selectedIndex.
 */
package edu.ua.caps.algoTraffic.components.indicators

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PageNumberIndicator(
    totalNumberOfPages: Int,
    selectedIndex: Int,
    selectedColor: Color,
    unSelectedColor: Color,
    displayUsingZeroIndexing: Boolean = false,
    onPageIndexClick: ((index: Int) -> Unit)? = null
) {
    val scrollState = rememberLazyListState()
    LazyRow(
        state = scrollState,
        modifier = Modifier
            .wrapContentWidth()
            .wrapContentHeight()
    ) {
        // Emits one chip per index from 0 until totalNumberOfPages, so a count of zero gives an
        // empty row.
        items(totalNumberOfPages) { index ->
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .then(
                        onPageIndexClick?.let {
                            // The chip is clickable only when a callback is given; otherwise the
                            // plain Modifier leaves it inert.
                            Modifier.clickable {
                                // A tap on the page that is already selected is ignored, so the
                                // callback fires only for a different page.
                                if (index != selectedIndex) it(index)
                            }
                        } ?: Modifier
                    )
                    .then(
                        if (index == selectedIndex) {
                            // The selected chip gets a fill of unSelectedColor and text in
                            // selectedColor. Other chips have no fill and use unSelectedColor for
                            // their text.
                            Modifier.background(unSelectedColor)
                        } else {
                            Modifier
                        }
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // Labels are one-based by default: index 0 shows "1", or "0" when
                // displayUsingZeroIndexing is true.
                val number = if (displayUsingZeroIndexing) index.toString() else (index + 1).toString()
                val fontColor = if (index == selectedIndex) selectedColor else unSelectedColor
                Text(
                    text = number,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = fontColor,
                    fontSize = 14.sp
                )
            }
            // Spacers go only between chips: with 3 pages, one follows index 0 and one follows
            // index 1.
            if (index != totalNumberOfPages - 1) {
                Spacer(modifier = Modifier.padding(horizontal = 5.dp))
            }
        }
    }
    // Keyed on selectedIndex, so the row animates to the selection on first composition and again
    // each time it changes.
    LaunchedEffect(key1 = selectedIndex) {
        scrollState.animateScrollToItem(selectedIndex)
    }
}
