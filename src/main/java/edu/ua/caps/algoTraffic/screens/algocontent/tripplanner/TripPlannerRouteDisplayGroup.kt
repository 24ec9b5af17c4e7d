/*
 * Renders the trip planner's route groups as a horizontally scrolling row of fixed-width cards,
 * one per RouteGroup in the list. Card taps and "View Cameras" taps become TripPlannerScreenAction
 * values sent through screenAction, so the caller decides what each tap does and which card is
 * selected. Each card shows a title, an optional camera button, a traffic-events line, a divider
 * and a car-time chip. The camera button and the time chip share
 * TripPlannerRouteDisplayItemIconTextButton, which becomes clickable only when it is given an
 * onClick.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroup
import edu.ua.caps.algoTraffic.ui.theme.algoGreen
import edu.ua.caps.algoTraffic.ui.theme.carTimeColor
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape

/**
 * selectedRouteIndex is compared with each item's position in listOfRoutes, so the caller holds
 * the selection and this composable only draws it.
 */
@Composable
fun TripPlannerRouteDisplayGroup(
    listOfRoutes: List<RouteGroup>,
    selectedRouteIndex: Int? = null,
    screenAction: (TripPlannerScreenAction) -> Unit,
    modifier: Modifier,
) {
    // Remembered so the scroll position survives recompositions, such as the one that follows a
    // change of selection.
    val lazyRowState = rememberLazyListState()
    LazyRow(
        modifier = modifier,
        state = lazyRowState,
        contentPadding = PaddingValues(horizontal = 30.dp),
        horizontalArrangement = Arrangement.spacedBy(30.dp),
    ) {
        // A null index, or one outside the list, leaves every card unbordered. For example, with
        // three routes and index 1, only the second card gets the 2dp algoGreen outline.
        itemsIndexed(listOfRoutes) { index, routeGroup ->
            TripPlannerRouteDisplayItem(
                routeGroup = routeGroup,
                border = selectedRouteIndex?.takeIf { it == index }
                    ?.let { BorderStroke(2.dp, algoGreen) },
                showAllOnClick = { screenAction(TripPlannerScreenAction.OnClickRouteGroupViewCameras(routeGroup)) },
                onClick = { screenAction(TripPlannerScreenAction.OnClickRouteGroup(routeGroup)) },
            )
        }
    }
}

/**
 * The opt-in is needed because the Material Card overload that takes onClick is marked
 * experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun TripPlannerRouteDisplayItem(
    routeGroup: RouteGroup,
    elevation: Dp = 4.dp,
    shape: Shape = RoundedCornerShape(12.dp),
    backgroundColor: Color = MaterialTheme.colors.surface,
    border: BorderStroke? = null,
    showAllOnClick: () -> Unit,
    onClick: () -> Unit,
) {
    // The whole card is one tap target that reports OnClickRouteGroup. The nested camera button
    // has its own clickable, which consumes its taps before they reach the card.
    Card(
        onClick = onClick,
        shape = shape,
        backgroundColor = backgroundColor,
        border = border,
        elevation = elevation
    ) {
        // The fixed 175dp width keeps every card in the row the same width. Titles and
        // descriptions that do not fit are ellipsized on one line rather than widening the card.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .width(DefaultRouteGroupDisplayViewWidth)
                .padding(defaultViewPaddingHalved),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TripPlannerRouteDisplayItemTitle(
                    string = routeGroup.title,
                    modifier = Modifier.wrapContentSize(),
                )
                // The spacer is added only together with the button, so a title without a button
                // carries no trailing gap.
                if (routeGroup.shouldShowViewCameras) {
                    Spacer(Modifier.width(defaultViewPaddingHalved))
                    // No icon and no border are passed here, so only the text, the clip shape and
                    // the ripple from the supplied onClick appear.
                    TripPlannerRouteDisplayItemIconTextButton(
                        text = "View Cameras",
                        textColor = algoGreen,
                        shape = roundedCornersListSectionShape,
                        onClick = { showAllOnClick() },
                    )
                }
            }
            Spacer(Modifier.height(defaultViewPaddingHalved))
            TripPlannerRouteDisplayItemDescription(
                string = routeGroup.numberOfTrafficEventsString,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(defaultViewPaddingHalved))
            DefaultDivider(Modifier.fillMaxWidth())
            Spacer(Modifier.height(defaultViewPaddingHalved))
            // The icon, text and outline colours are chosen by the same rule and are always equal:
            // onSurface in dark theme, carTimeColor in light theme.
            val iconColor = if (isSystemInDarkTheme()) {
                MaterialTheme.colors.onSurface
            } else {
                carTimeColor
            }
            val textColor = if (isSystemInDarkTheme()) {
                MaterialTheme.colors.onSurface
            } else {
                carTimeColor
            }
            val borderColor = if (isSystemInDarkTheme()) {
                MaterialTheme.colors.onSurface
            } else {
                carTimeColor
            }
            // No onClick is passed, so this chip is display-only and taps on it fall through to
            // the card's onClick.
            TripPlannerRouteDisplayItemIconTextButton(
                icon = R.drawable.car_solid,
                iconColor = iconColor,
                text = routeGroup.time,
                textColor = textColor,
                border = BorderStroke(1.dp, borderColor),
                shape = roundedCornersListSectionShape,
                modifier = Modifier.wrapContentSize()
            )
        }
    }
}

/**
 * The fixed card width used by every item in the row.
 */
private val DefaultRouteGroupDisplayViewWidth: Dp = 175.dp
/**
 * These integer sizes are converted with .sp where they are used, so the text scales with the
 * user's font-size setting.
 */
private const val ROUTE_GROUP_TITLE_SIZE: Int = 12
private const val ROUTE_GROUP_DESCRIPTION_SIZE: Int = 12
private const val DefaultTripPlannerRouteDisplayItemEstimatedTimeSizeDp: Int = 12
private val DefaultTripPlannerRouteDisplayItemIconSize = 14.dp

@Composable
private fun TripPlannerRouteDisplayItemTitle(
    string: String,
    modifier: Modifier
) {
    Text(
        text = string,
        modifier = modifier,
        color = MaterialTheme.colors.onBackground,
        fontSize = ROUTE_GROUP_TITLE_SIZE.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * icon is a drawable resource id. When it is null, both the icon and its trailing spacer are left
 * out, so the text starts at the padding edge.
 */
@Composable
fun TripPlannerRouteDisplayItemIconTextButton(
    icon: Int? = null,
    iconColor: Color = Color.Unspecified,
    text: String,
    textColor: Color = Color.Unspecified,
    border: BorderStroke? = null,
    shape: Shape,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Horizontal padding uses this value, and vertical padding uses half of it.
    val padding: Dp = remember { defaultViewPaddingHalved }
    // Clipping the outer Box to the shape keeps the click ripple and the content inside the
    // rounded outline.
    Box(
        modifier = modifier.clip(shape = shape),
        contentAlignment = Alignment.TopStart
    ) {
        // The border is applied before the padding, so it traces the outer edge of the chip rather
        // than hugging the text.
        val borderModifier = if (border == null) Modifier else Modifier.border(
            border = border,
            shape = shape
        )
        // With no onClick this stays null, and Modifier is substituted in its place. The chip then
        // gets no ripple and no click semantics.
        val clickableModifier = onClick?.let { Modifier.clickable { onClick() } }
        Row(
            modifier = Modifier
                .then(borderModifier)
                .then(clickableModifier ?: Modifier)
                .padding(horizontal = padding, vertical = padding / 2),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is sized to 14dp and tinted with iconColor. Color.Unspecified is the
            // default, and the call site with an icon always passes an explicit colour.
            icon?.let {
                Icon(
                    painter = painterResource(id = it),
                    contentDescription = "Icon",
                    modifier = Modifier.size(DefaultTripPlannerRouteDisplayItemIconSize),
                    tint = iconColor
                )
                Spacer(Modifier.width(padding))
            }
            // The text is a single line and is ellipsized when the fixed card width leaves too
            // little room.
            Text(
                text = text,
                color = textColor,
                fontSize = DefaultTripPlannerRouteDisplayItemEstimatedTimeSizeDp.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Shows the group's traffic-events text in a single line, in onBackground colour, truncated with
 * an ellipsis at the card width.
 */
@Composable
private fun TripPlannerRouteDisplayItemDescription(
    string: String,
    modifier: Modifier,
) {
    Text(
        text = string,
        modifier = modifier,
        color = MaterialTheme.colors.onBackground,
        fontSize = ROUTE_GROUP_DESCRIPTION_SIZE.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
