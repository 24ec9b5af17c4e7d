/*
 * Draws the overlay header of a video board: a column of two icon buttons pinned to the top-start
 * corner and, when a title is given, a title chip filling the rest of the width. VideoHeader
 * places both pieces in a ConstraintLayout and provides the ripple theme used by the clickable
 * buttons. VideoHeaderControls renders the close and title-toggle buttons and forwards taps to the
 * optional callbacks, while VideoHeaderTitle renders the text. Both pieces use the same
 * half-transparent primary background and rounded shape. The caller holds the toggle state: this
 * code only reads toggleState to pick an icon and never changes it.
 */
package edu.ua.caps.algoTraffic.components.videoboard.header

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.components.videoboard.controls.VideoControlsRippleTheme
import edu.ua.caps.algoTraffic.ui.theme.videoIcon
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape

@Suppress("DEPRECATION_ERROR")
@Composable
fun VideoHeader(
    onBackClicked: (() -> Unit)? = null,
    onToggleClicked: (() -> Unit)? = null,
    toggleState: Boolean = false,
    title: String?,
) {
    val configuration = LocalConfiguration.current
    // Everything composed inside this provider, including the clickable boxes in
    // VideoHeaderControls, uses VideoControlsRippleTheme for its press feedback instead of the
    // default ripple.
    CompositionLocalProvider(LocalRippleTheme provides VideoControlsRippleTheme) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            val (controlsRef, titleRef) = createRefs()
            VideoHeaderControls(
                onBackClicked = onBackClicked,
                onToggleClicked = onToggleClicked,
                toggleState = toggleState,
                controlBackgroundColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
                modifier = Modifier
                    .constrainAs(controlsRef) {
                        // The controls column is anchored to the parent's top-start corner and is
                        // not constrained on the end side, so it keeps its own width.
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    }
            )
            // A board without a name (a single camera's) shows no title.
            title?.let {
                VideoHeaderTitle(
                    title = it,
                    titleBackgroundColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
                    modifier = Modifier
                        .constrainAs(titleRef) {
                            top.linkTo(parent.top)
                            // The title runs from the controls' end to the parent's end, and
                            // fillToConstraints makes its width exactly that span, so a long title
                            // stays inside the space beside the buttons instead of overlapping
                            // them.
                            start.linkTo(controlsRef.end)
                            end.linkTo(parent.end)
                            width = Dimension.fillToConstraints
                        }
                )
            }
        }
    }
}

@Composable
private fun VideoHeaderTitle(
    title: String,
    titleBackgroundColor: Color,
    modifier: Modifier,
) {
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        // Modifier order matters here: the first padding is an outer margin, clip and background
        // then color only the area inside it, and the second padding spaces the text within the
        // colored chip. Swapping the two paddings would color the margin too.
        Text(
            text = title,
            modifier = Modifier
                .padding(defaultViewPadding)
                .clip(roundedCornersListSectionShape)
                .background(color = titleBackgroundColor)
                .padding(
                    horizontal = defaultViewPadding,
                    vertical = 12.dp
                ),
            color = Color.White,
            style = MaterialTheme.typography.h6,
        )
    }
}

@Composable
private fun VideoHeaderControls(
    onBackClicked: (() -> Unit)?,
    onToggleClicked: (() -> Unit)?,
    toggleState: Boolean,
    controlBackgroundColor: Color,
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .padding(defaultViewPadding)
            .clip(roundedCornersListSectionShape)
            .background(controlBackgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The box stays clickable even when onBackClicked is null, so a tap still shows the ripple
        // but does nothing.
        Box(
            modifier = Modifier
                .clickable(
                    onClick = {
                        if(onBackClicked != null){
                            onBackClicked()
                        }
                    }
                )
                .padding(defaultViewPadding),
            contentAlignment = Alignment.TopStart
        ) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Back",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colors.videoIcon
            )
        }
        // The divider is a 28 by 1 dp line, centred between the two 24 dp icons.
        Divider(
            modifier = Modifier
                .size(28.dp, 1.dp)
                .align(Alignment.CenterHorizontally)
        )
        // Like the back button, this stays clickable when onToggleClicked is null, and the tap is
        // then ignored.
        Box(
            modifier = Modifier
                .clickable(
                    onClick = {
                        if(onToggleClicked != null){
                            onToggleClicked()
                        }
                    }
                )
                .padding(defaultViewPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // A true toggleState shows ic_videoboard_player_titles and a false one shows
            // ic_videoboard_player_titles_toggle, so the icon changes only after the caller
            // recomposes with a new state.
            Icon(
                painter = painterResource(
                    if(toggleState)
                        R.drawable.ic_videoboard_player_titles
                    else
                        R.drawable.ic_videoboard_player_titles_toggle),
                contentDescription = "Video Title Toggleable",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colors.videoIcon
            )
        }
    }
}
