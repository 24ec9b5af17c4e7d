/*
 * Draws the trip planner's header card, which holds a start-location field, a destination field
 * and a refresh button, laid out differently for each screen orientation. TripPlannerHeader reads
 * the current orientation and passes every argument unchanged to the landscape or the portrait
 * builder. Each builder wraps a ConstraintLayout in a Card and hands that layout's scope to a
 * constraint function that places the pieces. Both layouts draw each location through the same
 * clickable text row. That row shows the state's text when it is non-null, and otherwise shows the
 * default text in light gray with no close button. The refresh button takes its enabled flag from
 * the refresh button state and reads the orientation again to add divider bars in landscape.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.TripPlannerRefreshButtonState
import edu.ua.caps.algoTraffic.ui.theme.algoGreen
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

/**
 * Picks a layout from the current configuration. Because the orientation is read during
 * composition, a rotation that recomposes this header switches to the other layout. Each layout
 * builds its own Card, so the two layouts share no content nodes.
 */
@Composable
fun TripPlannerHeader(
    elevation: Dp = 4.dp,
    shape: Shape = RoundedCornerShape(12.dp),
    backgroundColor: Color = MaterialTheme.colors.surface,
    border: BorderStroke? = null,
    defaultStartLocationText: String,
    defaultDestinationText: String,
    startLocationTextState: SearchableTextState,
    destinationTextState: SearchableTextState,
    refreshButtonState: TripPlannerRefreshButtonState,
    onStartLocationClick: () -> Unit,
    onDestinationClick: () -> Unit,
    onStartLocationRemoveClick: () -> Unit,
    onDestinationRemoveClick: () -> Unit,
    onHardRefreshClick: () -> Unit,
    modifier: Modifier
) {
    val configuration = LocalConfiguration.current

    // Any orientation other than landscape, including an undefined one, falls through to the
    // portrait layout.
    when (configuration.orientation) {

        Configuration.ORIENTATION_LANDSCAPE -> {
            // Arguments are passed by position. Both layout functions declare their parameters in
            // the same order as this function, so a reordering of any one of the three lists must
            // be mirrored in the others.
            LandscapeLayout(
                elevation,
                shape,
                backgroundColor,
                border,
                defaultStartLocationText,
                defaultDestinationText,
                startLocationTextState,
                destinationTextState,
                refreshButtonState,
                onStartLocationClick,
                onDestinationClick,
                onStartLocationRemoveClick,
                onDestinationRemoveClick,
                onHardRefreshClick,
                modifier
            )
        }
        else -> {
            PortraitLayout(
                elevation,
                shape,
                backgroundColor,
                border,
                defaultStartLocationText,
                defaultDestinationText,
                startLocationTextState,
                destinationTextState,
                refreshButtonState,
                onStartLocationClick,
                onDestinationClick,
                onStartLocationRemoveClick,
                onDestinationRemoveClick,
                onHardRefreshClick,
                modifier
            )
        }
    }
}

// Portrait Layout
@Composable
private fun PortraitLayout(
    elevation: Dp = 4.dp,
    shape: Shape = RoundedCornerShape(12.dp),
    backgroundColor: Color = MaterialTheme.colors.surface,
    border: BorderStroke? = null,

    defaultStartLocationText: String,
    defaultDestinationText: String,
    startLocationTextState: SearchableTextState,
    destinationTextState: SearchableTextState,

    refreshButtonState: TripPlannerRefreshButtonState,

    onStartLocationClick: () -> Unit,
    onDestinationClick: () -> Unit,
    onStartLocationRemoveClick: () -> Unit,
    onDestinationRemoveClick: () -> Unit,
    onHardRefreshClick: () -> Unit,

    modifier: Modifier
) {
    // The caller's modifier goes on the Card. The inner ConstraintLayout always fills the card's
    // width with its own padding: the full default padding at the start and half of it on the
    // other three sides.
    Card(
        modifier = modifier,
        shape = shape,
        backgroundColor = backgroundColor,
        border = border,
        elevation = elevation
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = defaultViewPadding,
                    top = defaultViewPaddingHalved,
                    end = defaultViewPaddingHalved,
                    bottom = defaultViewPaddingHalved
                )
        ) {
            // The ConstraintLayout's scope is passed in so the constraint function can create refs
            // and call constrainAs outside this lambda. The arguments here follow the constraint
            // function's own parameter order, not this function's order, so they have to be
            // matched by position.
            PortraitLayoutConstraints(
                this,
                refreshButtonState,
                onHardRefreshClick,
                defaultStartLocationText,
                defaultDestinationText,
                startLocationTextState,
                destinationTextState,
                onStartLocationClick,
                onDestinationClick,
                onStartLocationRemoveClick,
                onDestinationRemoveClick
            )
        }
    }
}

// Landscape Layout
@Composable
private fun LandscapeLayout(
    elevation: Dp = 4.dp,
    shape: Shape = RoundedCornerShape(12.dp),
    backgroundColor: Color = MaterialTheme.colors.surface,
    border: BorderStroke? = null,

    defaultStartLocationText: String,
    defaultDestinationText: String,
    startLocationTextState: SearchableTextState,
    destinationTextState: SearchableTextState,

    refreshButtonState: TripPlannerRefreshButtonState,

    onStartLocationClick: () -> Unit,
    onDestinationClick: () -> Unit,
    onStartLocationRemoveClick: () -> Unit,
    onDestinationRemoveClick: () -> Unit,
    onHardRefreshClick: () -> Unit,

    modifier: Modifier
) {
    Card(
        modifier = modifier,
        shape = shape,
        backgroundColor = backgroundColor,
        border = border,
        elevation = elevation
    ) {
        // Unlike portrait, the padding is symmetric: full on both horizontal sides and half on top
        // and bottom.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = defaultViewPadding,
                    vertical = defaultViewPaddingHalved
                )
        ) {

            // The arguments follow the left-to-right order of the row: start field, then refresh,
            // then destination, each field followed by its callbacks.
            LandscapeLayoutConstraints(
                this,
                defaultStartLocationText,
                startLocationTextState,
                onStartLocationClick,
                onStartLocationRemoveClick,
                refreshButtonState,
                onHardRefreshClick,
                defaultDestinationText,
                destinationTextState,
                onDestinationClick,
                onDestinationRemoveClick
            )
        }
    }
}

/**
 * Places the portrait pieces in the header's ConstraintLayout: the trip icons at the start, the
 * refresh button at the end and the two location fields between them.
 */
@Composable
private fun PortraitLayoutConstraints(
    scope: ConstraintLayoutScope,
    refreshButtonState: TripPlannerRefreshButtonState,
    onHardRefreshClick: () -> Unit,
    defaultStartLocationText: String,
    defaultDestinationText: String,
    startLocationTextState: SearchableTextState,
    destinationTextState: SearchableTextState,
    onStartLocationClick: () -> Unit,
    onDestinationClick: () -> Unit,
    onStartLocationRemoveClick: () -> Unit,
    onDestinationRemoveClick: () -> Unit
) {
    // with(scope) brings createRefs and constrainAs into reach. The refs are only valid inside the
    // ConstraintLayout this scope belongs to.
    with(scope) {
        val (icons, midSection, refresh) = createRefs()
        // The icons stretch to the fields' height, so each icon sits beside its field.
        TripPlannerHeaderPortraitIcons(
            modifier = Modifier.constrainAs(icons) {
                start.linkTo(parent.start)
                // The column is anchored to the mid section rather than to the parent, so its
                // height follows the two fields and the divider, not the whole card.
                top.linkTo(midSection.top)
                bottom.linkTo(midSection.bottom)
                // fillToConstraints makes the column take the full span between its anchors, so
                // the column's SpaceEvenly arrangement spreads the three icons over that height.
                // Without it, the column would wrap its icons and just be centered in that span.
                height = Dimension.fillToConstraints
            }
        )
        TripPlannerHeaderPortraitMidSection(
            defaultStartLocationText = defaultStartLocationText,
            defaultDestinationText = defaultDestinationText,
            startLocationTextState = startLocationTextState,
            destinationTextState = destinationTextState,
            onStartLocationClick = onStartLocationClick,
            onDestinationClick = onDestinationClick,
            onStartLocationRemoveClick = onStartLocationRemoveClick,
            onDestinationRemoveClick = onDestinationRemoveClick,
            modifier = Modifier.constrainAs(midSection) {
                // The mid section sits between the icons and the refresh button with half-padding
                // gaps. fillToConstraints gives it all the width left over, so long text gets
                // ellipsized inside the field instead of pushing the button out. Only its top is
                // linked, so its height is its own content: two 40dp rows plus the padded divider.
                start.linkTo(icons.end, margin = defaultViewPaddingHalved)
                end.linkTo(refresh.start, margin = defaultViewPaddingHalved)
                top.linkTo(parent.top)
                width = Dimension.fillToConstraints
            }
        )
        // The flag is read at composition time, so the button shows a new enabled value only after
        // this function runs again.
        TripPlannerHeaderRefreshIconButton(
            isEnabled = refreshButtonState.isEnabled.value,
            modifier = Modifier.constrainAs(refresh) {
                end.linkTo(parent.end)
                // Linking to both the parent's top and bottom centers the button vertically, so it
                // sits midway down the header beside the two stacked fields.
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            onClick = onHardRefreshClick
        )
    }
}

/**
 * Places the landscape pieces in one line: the start field, the refresh button in the middle and
 * the destination field.
 */
@Composable
private fun LandscapeLayoutConstraints(
    scope: ConstraintLayoutScope,
    defaultStartLocationText: String,
    startLocationTextState: SearchableTextState,
    onStartLocationClick: () -> Unit,
    onStartLocationRemoveClick: () -> Unit,
    refreshButtonState: TripPlannerRefreshButtonState,
    onHardRefreshClick: () -> Unit,
    defaultDestinationText: String,
    destinationTextState: SearchableTextState,
    onDestinationClick: () -> Unit,
    onDestinationRemoveClick: () -> Unit
) {
    with(scope) {
        // There are three refs, one for each child placed below. Each ref is used once in
        // constrainAs, and the two fields also reference the refresh ref.
        val (startField, refresh, destinationField) = createRefs()
        TripPlannerHeaderLandscapeStart(
            defaultStartLocationText = defaultStartLocationText,
            startLocationTextState = startLocationTextState,
            onStartLocationClick = onStartLocationClick,
            onStartLocationRemoveClick = onStartLocationRemoveClick,
            modifier = Modifier.constrainAs(startField) {
                start.linkTo(parent.start)
                end.linkTo(refresh.start)
                centerVerticallyTo(parent)
                // The refresh button is centered in the parent, and each field spans from one
                // parent edge to the button. So the two fields get equal widths. For example, with
                // 600dp of content width and an 80dp-wide button, each field is (600 − 80) / 2 =
                // 260dp.
                width = Dimension.fillToConstraints
            }
        )
        TripPlannerHeaderRefreshIconButton(
            isEnabled = refreshButtonState.isEnabled.value,
            modifier = Modifier.constrainAs(refresh) {
                // centerTo pins the button to the middle of the layout both horizontally and
                // vertically. The two fields' widths are derived from this position.
                centerTo(parent)
            },
            onClick = onHardRefreshClick
        )
        TripPlannerHeaderLandscapeDestination(
            defaultDestinationText = defaultDestinationText,
            destinationTextState = destinationTextState,
            onDestinationClick = onDestinationClick,
            onDestinationRemoveClick = onDestinationRemoveClick,
            modifier = Modifier.constrainAs(destinationField) {
                start.linkTo(refresh.end)
                end.linkTo(parent.end)
                centerVerticallyTo(parent)
                width = Dimension.fillToConstraints
            }
        )
    }
}

// region Composables

@Composable
internal fun TripPlannerHeaderPortraitIcons(
    modifier: Modifier = Modifier
) {
    // Three fixed-size icons (18dp, 14dp and 18dp) are stacked top to bottom: start, connector,
    // end. SpaceEvenly shares the column's spare height equally around them.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.car_regular),
            contentDescription = "start",
            modifier = Modifier
                .width(18.dp)
                .height(18.dp),
            tint = algoGreen
        )

        Icon(
            painter = painterResource(R.drawable.ellipsis_vertical_light),
            contentDescription = "dot",
            modifier = Modifier
                .width(14.dp)
                .height(14.dp),
            tint = Color.LightGray
        )

        Icon(
            painter = painterResource(R.drawable.ic_location_light),
            contentDescription = "end",
            modifier = Modifier
                .width(18.dp)
                .height(18.dp),
            tint = Color.Red
        )
    }
}

@Composable
internal fun TripPlannerHeaderPortraitMidSection(
    defaultStartLocationText: String,
    defaultDestinationText: String,
    startLocationTextState: SearchableTextState,
    destinationTextState: SearchableTextState,
    onStartLocationClick: () -> Unit,
    onDestinationClick: () -> Unit,
    onStartLocationRemoveClick: () -> Unit,
    onDestinationRemoveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A null text value means no location has been chosen. In that case the default text shows in
    // light gray and onCloseClick is null, so no close button is drawn. Once a value is set, the
    // text uses the onBackground color and the remove callback appears as a close button. Each
    // field row is 40dp tall, and a divider with half padding above and below separates the two
    // rows.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Start location text container
        TripPlannerHeaderLocationDestination(
            text = startLocationTextState.textState.value
                ?: defaultStartLocationText,
            textColor = if (startLocationTextState.textState.value == null) Color.LightGray else MaterialTheme.colors.onBackground,
            onClick = onStartLocationClick,
            onCloseClick = if (startLocationTextState.textState.value != null) onStartLocationRemoveClick else null,
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(4.dp))
        )

        // Divider
        DefaultDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = defaultViewPaddingHalved)
        )

        // Destination location text container
        TripPlannerHeaderLocationDestination(
            text = destinationTextState.textState.value
                ?: defaultDestinationText,
            textColor = if (destinationTextState.textState.value == null) Color.LightGray else MaterialTheme.colors.onBackground,
            onClick = onDestinationClick,
            onCloseClick = if (destinationTextState.textState.value != null) onDestinationRemoveClick else null,
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(4.dp))
        )
    }
}

@Composable
internal fun TripPlannerHeaderLandscapeStart(
    defaultStartLocationText: String,
    startLocationTextState: SearchableTextState,
    onStartLocationClick: () -> Unit,
    onStartLocationRemoveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The row holds a fixed 18dp icon, a half-padding spacer and the location field. The weight on
    // the field lets it take whatever width is left in the space the constraints give this row.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            painter = painterResource(R.drawable.car_regular),
            contentDescription = "start",
            modifier = Modifier
                .width(18.dp)
                .height(18.dp),
            tint = algoGreen
        )

        // The spacer keeps the icon and the tappable text apart, so the field's clickable area
        // starts after the gap.
        Spacer(Modifier.width(defaultViewPaddingHalved))

        // Start location text container
        TripPlannerHeaderLocationDestination(
            text = startLocationTextState.textState.value
                ?: defaultStartLocationText,
            textColor = if (startLocationTextState.textState.value == null) Color.LightGray else MaterialTheme.colors.onBackground,
            onClick = onStartLocationClick,
            onCloseClick = if (startLocationTextState.textState.value != null) onStartLocationRemoveClick else null,
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(4.dp))
                .weight(1f)
        )
    }
}

@Composable
internal fun TripPlannerHeaderLandscapeDestination(
    defaultDestinationText: String,
    destinationTextState: SearchableTextState,
    onDestinationClick: () -> Unit,
    onDestinationRemoveClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This mirrors the landscape start row with the red end icon. The field here has no weight,
    // but as the last child of a Row it is measured with only the width left after the icon and
    // the spacer, so fillMaxWidth fills that remainder.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        Icon(
            painter = painterResource(R.drawable.ic_location_light),
            contentDescription = "end",
            modifier = Modifier
                .width(18.dp)
                .height(18.dp),
            tint = Color.Red
        )

        Spacer(Modifier.width(defaultViewPaddingHalved))

        // Destination location text container
        TripPlannerHeaderLocationDestination(
            text = destinationTextState.textState.value
                ?: defaultDestinationText,
            textColor = if (destinationTextState.textState.value == null) Color.LightGray else MaterialTheme.colors.onBackground,
            onClick = onDestinationClick,
            onCloseClick = if (destinationTextState.textState.value != null) onDestinationRemoveClick else null,
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(4.dp))
        )
    }
}

/**
 * The whole row is one tap target for onClick. The callers clip the modifier to a 4dp rounded
 * shape before this clickable is added, so the press ripple stays inside the rounded corners.
 */
@Composable
private fun TripPlannerHeaderLocationDestination(
    text: String,
    textColor: Color,
    onClick: () -> Unit,
    onCloseClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Clickable single-line text, with a close button when onCloseClick is given.
    Row(
        modifier = modifier
            .then(
                Modifier.clickable(
                    onClick = onClick
                )
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The Text is weighted, so it is measured after the close button and takes only the space
        // left over. With one line and ellipsis overflow, a long location name is cut off instead
        // of wrapping inside the fixed-height row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Callers pass null whenever the state's text is null, so a placeholder never gets a close
        // button.
        if (onCloseClick != null) {
            // The Box has its own clickable, so a tap on it runs onCloseClick rather than the
            // row's onClick. Clipping before clickable gives a circular ripple, and padding after
            // clickable puts the padding inside the touch area. With unbounded = true, the padded
            // box keeps its full measured size and is centered on its slot rather than squeezed to
            // fit the row's height.
            Box(
                modifier = Modifier
                    .wrapContentSize(Alignment.Center, unbounded = true)
                    .clip(CircleShape)
                    .clickable(onClick = onCloseClick)
                    .padding(defaultViewPaddingHalved)
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = "Close"
                )
            }
        }
    }
}

@Composable
internal fun TripPlannerHeaderRefreshIconButton(
    isEnabled: Boolean = true,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The orientation is read again here so that the landscape dividers are added by this button
    // itself. The constraint functions only position the button.
    val configuration = LocalConfiguration.current
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // In landscape, a 24dp-tall, 0.5dp-wide vertical divider and a spacer come before the
        // icon. They are mirrored after it, which frames the button between the two fields. In
        // portrait, neither block is drawn.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DefaultDivider(
                modifier = Modifier
                    .height(24.dp)
                    .width(0.5.dp)
            )
            Spacer(Modifier.width(defaultViewPaddingHalved))
        }
        Box(
            modifier = Modifier
                .wrapContentSize(Alignment.Center, unbounded = true)
                .clip(CircleShape)
                .then(
                    if (isEnabled) {
                        Modifier.clickable(onClick = onClick)
                    } else {
                        Modifier
                    }
                )
                .padding(defaultViewPaddingHalved)
        ) {
            // The tint follows the same flag, so a disabled button shows light gray instead of the
            // theme's primary color. Sizing the icon at 18dp matches the car and location icons.
            Icon(
                painter = painterResource(R.drawable.rotating_arrows),
                contentDescription = "refresh",
                modifier = Modifier
                    .width(18.dp)
                    .height(18.dp),
                tint = if (isEnabled) MaterialTheme.colors.primary else Color.LightGray
            )
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Spacer(Modifier.width(defaultViewPaddingHalved))
            DefaultDivider(
                modifier = Modifier
                    .height(24.dp)
                    .width(0.5.dp)
            )
        }

    }
}
// endregion
