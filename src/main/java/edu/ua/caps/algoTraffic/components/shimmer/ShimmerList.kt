package edu.ua.caps.algoTraffic.components.shimmer

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersCameraShape
import edu.ua.caps.algoTraffic.utilities.rememberWindowInfo

/**
 *
 * @param viewDirection the direction of the view (row/column)
 * @param shimmerItemSize the size (height and width) of each shimmer item
 * @param shimmerItemShape the shape of the shimmer item
 * @param allowShimmerListScroll if the user can scroll over the shimmer items
 * @param customShimmerItem to use a custom item instead of generating ShimmerItems based on the length of the view and size of each item
 * @param modifier the [Modifier]
 */
@Composable
fun ShimmerList(
    viewDirection: ShimmerListViewDirection,
    shimmerItemSize: ShimmerItemSize,
    shimmerItemShape: Shape = roundedCornersCameraShape,
    allowShimmerListScroll: Boolean = false,
    customShimmerItem: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    when (viewDirection) {
        ShimmerListViewDirection.RowView -> {
            // This call never passes customNumberOfShimmerItems, so the row count always comes
            // from the screen width.
            ShimmerListRow(shimmerItemSize, shimmerItemShape, allowShimmerListScroll, customShimmerItem = customShimmerItem, modifier = modifier)
        }
        ShimmerListViewDirection.ColumnView -> {
            ShimmerListColumn(shimmerItemSize, shimmerItemShape, allowShimmerListScroll, customShimmerItem = customShimmerItem, modifier = modifier)
        }
    }
}

/**
 *
 * @param shimmerItemSize the size (height and width) of each shimmer item
 * @param shimmerItemShape the shape of the shimmer item
 * @param allowShimmerListScroll if the user can scroll over the shimmer items
 * @param customShimmerItem to use a custom item instead of generating ShimmerItems based on the length of the view and size of each item
 * @param modifier the [Modifier]
 */
@Composable
fun ShimmerListColumn(
    shimmerItemSize: ShimmerItemSize,
    shimmerItemShape: Shape = roundedCornersCameraShape,
    allowShimmerListScroll: Boolean = false,
    customShimmerItem: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Only the height decides the count, so a null height shows nothing, even with
    // customShimmerItem set.
    val shimmerNumber = getShimmerNumber(shimmerItemSize, ShimmerListViewDirection.ColumnView)
    if (shimmerNumber > 0) {
        LazyColumn(
            modifier = modifier,
            userScrollEnabled = allowShimmerListScroll
        ) {
            // Only the item at index 0 also gets start padding.
            items(shimmerNumber) { index ->
                if (customShimmerItem == null) {
                    ShimmerItem(
                        modifier = Modifier
                            .padding(
                                start = if (index == 0) defaultViewPadding else 0.dp,
                                end = defaultViewPadding
                            )
                            .width(shimmerItemSize.getWidthValue() ?: 100.dp)
                            .height(shimmerItemSize.getHeightValue() ?: 100.dp)
                            .clip(shimmerItemShape)
                    )
                } else {
                    // The custom item replaces the default one, but the count still comes from the
                    // item size.
                    customShimmerItem()
                }
            }
        }
    }
}

/**
 *
 * @param shimmerItemSize the size (height and width) of each shimmer item
 * @param shimmerItemShape the shape of the shimmer item
 * @param allowShimmerListScroll if the user can scroll over the shimmer items
 * @param customNumberOfShimmerItems the number of shimmer items to display
 * @param customShimmerItem to use a custom item instead of generating ShimmerItems based on the length of the view and size of each item
 * @param modifier the [Modifier]
 */
@Composable
fun ShimmerListRow(
    shimmerItemSize: ShimmerItemSize,
    shimmerItemShape: Shape = roundedCornersCameraShape,
    allowShimmerListScroll: Boolean = false,
    customNumberOfShimmerItems: Int? = null,
    customShimmerItem: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // An explicit count takes precedence over the screen-based count; a null or non-positive
    // result draws nothing.
    val shimmerNumber = customNumberOfShimmerItems ?: getShimmerNumber(shimmerItemSize, ShimmerListViewDirection.RowView)
    if (shimmerNumber > 0) {
        LazyRow(
            modifier = modifier,
            userScrollEnabled = allowShimmerListScroll
        ) {
            items(shimmerNumber) { index ->
                if (customShimmerItem == null) {
                    ShimmerItem(
                        modifier = Modifier
                            .padding(
                                start = if (index == 0) defaultViewPadding else 0.dp,
                                end = defaultViewPadding
                            )
                            .width(shimmerItemSize.getWidthValue() ?: 0.dp)
                            .height(shimmerItemSize.getHeightValue() ?: 0.dp)
                            .clip(shimmerItemShape)
                    )
                } else {
                    customShimmerItem()
                }
            }
        }
    }
}

// Number of items needed to fill the screen in the given direction, plus one
@Composable
private fun getShimmerNumber(shimmerItemSize: ShimmerItemSize, direction: ShimmerListViewDirection): Int {
    return when (direction) {
        ShimmerListViewDirection.RowView -> {
            getShimmerNumberRow(shimmerItemSize.getWidthValue())
        }
        ShimmerListViewDirection.ColumnView -> {
            getShimmerNumberColumn(shimmerItemSize.getHeightValue())
        }
    }
}

/**
 * Composable only because rememberWindowInfo must be read inside composition.
 */
@Composable
private fun getShimmerNumberRow(dp: Dp?): Int {
    // A missing width yields 0 items, which the callers treat as "draw no list".
    if (dp == null) {
        return 0
    }
    // Example: a 360.dp screen width and 100.dp items give 3.6, rounded up to 4, plus one for 5
    // items. A 0.dp width gives an infinite quotient that toInt clamps to Int.MAX_VALUE, and the
    // +1 wraps it negative, so callers draw nothing.
    return (kotlin.math.ceil(rememberWindowInfo().screenWidth.div(dp)).toInt()) + 1
}

@Composable
private fun getShimmerNumberColumn(dp: Dp?): Int {
    if (dp == null) {
        return 0
    }
    // Example: a 640.dp screen height and 100.dp items give 6.4, rounded up to 7, plus one for 8
    // items.
    return (kotlin.math.ceil(rememberWindowInfo().screenHeight.div(dp)).toInt()) + 1
}
