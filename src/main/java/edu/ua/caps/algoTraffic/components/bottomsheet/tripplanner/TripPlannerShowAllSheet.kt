/*
 * Builds the full-screen Compose sheet that lists the cameras along one trip-planner route group.
 * TripPlannerViewCamerasSheet sets up the surface and hands every argument to the portrait layout.
 * The portrait layout stacks an optional title row above the content. The content shows a "Play
 * All" link and a two-column camera grid, or a "No Cameras" message when the group reports no
 * cameras. Taps on the link or on a camera become TripPlannerScreenAction values passed to
 * screenAction, and the close icon calls onClickClose.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.tripplanner

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteScreenRouteViewBundle
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

@Composable
fun TripPlannerViewCamerasSheet(
    routeGroup: edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroup,
    isStillValid: Boolean,
    screenAction: (edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerScreenAction) -> Unit,
    algoProfileViewModel: edu.ua.caps.algoTraffic.AlgoProfileViewModel,
    onClickClose: (() -> Unit)? = null
) {
    // The surface gets 4.dp of elevation only in dark theme and sits flat at 0.dp in light theme.
    Surface(
        modifier = Modifier.fillMaxSize(),
        elevation = if (isSystemInDarkTheme()) 4.dp else 0.dp,
    ) {
            TripPlannerViewCamerasSheetPortrait(routeGroup, isStillValid, screenAction, algoProfileViewModel, onClickClose)
    }
}


@Composable
fun TripPlannerViewCamerasSheetPortrait(
    routeGroup: edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroup,
    isStillValid: Boolean,
    screenAction: (edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerScreenAction) -> Unit,
    algoProfileViewModel: edu.ua.caps.algoTraffic.AlgoProfileViewModel,
    onClickClose: (() -> Unit)? = null
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The whole title row is skipped for an empty title, so the close button is hidden too,
        // even when onClickClose is supplied. For example, title "Home" with time "25 min" shows
        // "Home Cameras" over "25 min".
        if (routeGroup.title.isNotEmpty()) {
            TripPlannerViewCamerasSheetTitleSection(
                title = routeGroup.title + " Cameras",
                subtitle = routeGroup.time,
                onCloseClick = onClickClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultViewPadding, vertical = defaultViewPaddingHalved)
            )
        }

        // The content always composes, whether or not the title row above it was shown.
        TripPlannerViewCamerasSheetPortraitContent(routeGroup, isStillValid, screenAction, algoProfileViewModel, modifier = Modifier.fillMaxWidth())
    }
}

@Composable
fun TripPlannerViewCamerasSheetPortraitContent(
    routeGroup: edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteGroup,
    isStillValid: Boolean,
    screenAction: (edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerScreenAction) -> Unit,
    algoProfileViewModel: edu.ua.caps.algoTraffic.AlgoProfileViewModel,
    modifier: Modifier
) {
    Column(modifier = modifier) {
        // The branch depends on the numberOfCameras count. The list the grid displays is read
        // separately from the linked route view data.
        if (routeGroup.numberOfCameras > 0) {



            // The click handler reads the camera list when the link is tapped, not during
            // composition. A null routeScreenObject or a null camera list becomes an empty list.
            // That list and the group title build a videoboard, which is sent with the title as
            // OnClickPlayAllCameras.
            ClickableText(
                text = AnnotatedString(
                    text = "Play All",
                    spanStyle = SpanStyle(
                        color = MaterialTheme.colors.primary,
                        fontWeight = FontWeight.Bold
                    )
                ),
                modifier = Modifier
                    .padding(horizontal = defaultViewPadding)
                    .align(Alignment.End),
                onClick = {
                    val title = routeGroup.title
                    val cameras = (routeGroup.linkedRouteViewData.routeScreenObject as edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteScreenRouteViewBundle?)?.cameras?.listOfCameras
                        ?: emptyList()
                    val videoboard = edu.ua.caps.algoTraffic.models.video.ATVideoboard.createVideoboardFromListOfCameras(routeGroup.title, cameras)
                    screenAction(edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerScreenAction.OnClickPlayAllCameras(title, videoboard))
                }
            )


            // This is the same lookup the Play All handler does, run here during composition. Null
            // at any step again falls back to an empty list.
            val cameras = (routeGroup.linkedRouteViewData.routeScreenObject as RouteScreenRouteViewBundle?)?.cameras?.listOfCameras
                ?: emptyList()
            // The grid uses two cells per row. Its click lambda is remembered with screenAction as
            // the key, so the grid receives the same lambda instance across recompositions until
            // screenAction changes. Each tap wraps the camera in OnClickCamera.
            edu.ua.caps.algoTraffic.components.cameras.cameragrid.CameraVerticalGridSection(
                numberOfGridCells = 2,
                cameras = cameras,
                algoProfileViewModel = algoProfileViewModel,
                modifier = Modifier.fillMaxSize(),
                onClick = remember(screenAction) {
                    { camera ->
                        screenAction(edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.TripPlannerScreenAction.OnClickCamera(camera))
                    }
                }
            )
        } else {
            // This branch is reached when numberOfCameras is zero or negative.
            TripPlannerViewCamerasSheetNoData()

        }
    }
}

/**
 * Lays out a title, with an optional subtitle under it, on the left and an optional close icon on
 * the right.
 */
@Composable
fun TripPlannerViewCamerasSheetTitleSection(
    title: String,
    subtitle: String? = null,
    onCloseClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                text = title,
                color = MaterialTheme.colors.onBackground,
                style = MaterialTheme.typography.h6
            )
            // Both null and "" suppress the subtitle, so a blank line never takes up space.
            if (!subtitle.isNullOrEmpty()) {
                Text(
                    text = subtitle,
                    color = MaterialTheme.colors.onBackground,
                    style = MaterialTheme.typography.subtitle2
                )
            }
        }
        // Without a close callback, the row holds only the text column.
        if (onCloseClick != null) {
            // The weight makes this spacer take the row's leftover width, which pushes the close
            // icon against the end edge.
            Spacer(modifier = Modifier.size(defaultViewPadding).weight(1F))
            IconButton(
                onClick = remember(onCloseClick) { { onCloseClick() } },
                content = {
                    Icon(Icons.Rounded.Close,
                        contentDescription = "Close sheet",
                        tint = MaterialTheme.colors.onBackground
                    )
                }
            )
        }
    }
}


@Composable
fun TripPlannerViewCamerasSheetNoData() {
    // The message is centered within the space left below the title row.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("No Cameras")
    }
}
