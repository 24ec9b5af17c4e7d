/*
 * Scrolls the More screen's list back to its first item with an animation.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import androidx.compose.foundation.lazy.LazyListState

internal class MoreScreenScrollToTop(private val lazyListState: LazyListState) {

    suspend fun perform() {
        // Index 0 with offset 0 puts the top of the first item at the top of the viewport.
        lazyListState.animateScrollToItem(0, 0)
    }

}
