/*
 * Renders the "Affected Lanes" section of a traffic event as Compose UI, with one block per travel
 * direction. Each block shows either a "ROAD CLOSED" sign, when the severity is Closed, or a row
 * of lane icons sorted by placement. In that row, every lane icon is tinted by its state, with
 * thin separators between lanes and shoulder separators at both ends. Lane icons shrink by a
 * factor of 1.5 when the window width class is Mini.
 */
package edu.ua.caps.algoTraffic.components.affectedlanes

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.models.traffic.ATLane
import edu.ua.caps.algoTraffic.models.traffic.ATLaneDirection
import edu.ua.caps.algoTraffic.models.traffic.ATSignStyle
import edu.ua.caps.algoTraffic.models.traffic.enums.ATLaneState
import edu.ua.caps.algoTraffic.models.traffic.enums.ATLaneType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATSeverity
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.highwayGothicFont
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersListSectionShape
import edu.ua.caps.algoTraffic.utilities.WindowInfo
import edu.ua.caps.algoTraffic.utilities.rememberWindowInfo

/**
 * Base lane icon size, always read through the imageWidth/imageHeight helpers so the Mini window
 * scaling is applied.
 */
val imageHeight: Dp = 40.dp
val imageWidth: Dp = 23.dp


/**
 * Writes "No affected lanes." only when the list itself is empty; a list holding only nulls shows
 * the title and nothing under it.
 */
@Composable
fun AffectedLanes(
    severity: ATSeverity?,
    signStyle: ATSignStyle?,
    lanesDirections: List<ATLaneDirection?>,
    modifier: Modifier
) {
    val title = remember{"Affected Lanes"}
    val noDataText = remember { "No affected lanes." }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = MaterialTheme.colors.onBackground,
            style = MaterialTheme.typography.h6
        )
        Spacer(modifier = Modifier.size(defaultViewPadding))
        if (lanesDirections.isEmpty()) {
            Text(text = noDataText)
        } else {
            lanesDirections.forEach { laneDirection ->

                if (laneDirection != null) {
                    AffectedLaneDirection(
                        severity = severity,
                        signStyle = signStyle,
                        laneDirection = laneDirection
                    )

                    // Spacing is decided by equality with the list's last element, not by
                    // position, so when that last element is null each drawn direction is followed
                    // by a spacer.
                    if (lanesDirections.last() != laneDirection) {
                        Spacer(modifier = Modifier.size(defaultViewPaddingHalved))
                    }
                }
            }
        }
    }
}

/**
 * Shows one direction's bound title and then either the closed sign or its lane row.
 */
@Composable
private fun AffectedLaneDirection(severity: ATSeverity?, signStyle: ATSignStyle?, laneDirection: ATLaneDirection) {
    
    val currentDirectionTitleState = remember { mutableStateOf("") }
    val arrayOfLaneState = remember { mutableStateOf(listOf<ATLane?>()) }
    
    // The title and lanes are copied into state inside an effect keyed on laneDirection, so the
    // first frame shows an empty title and no lanes until the effect runs, and the copy reruns
    // whenever a different direction is passed.
    LaunchedEffect(
        laneDirection
    ) {
        currentDirectionTitleState.value = laneDirection.direction?.boundTitle ?: "Unknown"
        arrayOfLaneState.value = laneDirection.lanes ?: listOf()
    }
    
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = currentDirectionTitleState.value, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.size(defaultViewPaddingHalved))
        // A Closed severity shows the sign in place of the lanes, even when lane data exists.
        if (severity == ATSeverity.Closed) {
            RoadClosedLayout(signStyle = signStyle)
        } else {
            // sortedBy puts null lanes and lanes with a null placement first; the sort runs again
            // on every recomposition.
            AffectedLaneLayout(arrayOfLaneState.value.sortedBy { it?.placement })
        }
    }
}

/**
 * Draws a rounded card reading "ROAD" over "CLOSED" in the highway font, with a 1.5 dp border in
 * the glyph color.
 */
@Composable
private fun RoadClosedLayout(signStyle: ATSignStyle?, modifier: Modifier = Modifier) {

    // Without sign colors the card falls back to theme contrast: black with white text in dark
    // theme, and white with black text otherwise.
    val backgroundColor = signStyle?.backgroundColor?.getColorArgb()?.let { Color(it) } ?: if (isSystemInDarkTheme()) Color.Black else Color.White
    val glyphColor = signStyle?.glyphColor?.getColorArgb()?.let { Color(it) } ?: if (isSystemInDarkTheme()) Color.White else Color.Black

    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        backgroundColor = backgroundColor,
        border = BorderStroke(1.5.dp, glyphColor)
    ) {
        Column(
            modifier = Modifier
                .wrapContentSize()
                .padding(defaultViewPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "ROAD",
                color = glyphColor,
                fontSize = 20.sp,
                fontFamily = highwayGothicFont
            )
            Text(
                text = "CLOSED",
                color = glyphColor,
                fontSize = 20.sp,
                fontFamily = highwayGothicFont
            )
        }
    }
}

/**
 * Example: for [LeftShoulder, lane A, lane B, RightShoulder] the row is a leading shoulder
 * separator, icon A, a partial separator, and icon B. B gets no partial separator because the next
 * item is a shoulder. The row then closes with a trailing shoulder separator and draws no shoulder
 * icons.
 */
@Composable
private fun AffectedLaneLayout(list: List<ATLane?>) {
    // The background is always black; the white 2 dp outline is added only in dark theme.
    val localModifier = Modifier
        .wrapContentSize()
        .clip(roundedCornersListSectionShape)
        .background(Color.Black)
        .then(
            if (isSystemInDarkTheme()) Modifier.border(
                BorderStroke(2.dp, Color.White),
                roundedCornersListSectionShape
            ) else Modifier
        )
        .padding(defaultViewPaddingHalved)

    Row(
        modifier = localModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        val window = rememberWindowInfo()

        list.forEachIndexed { index, atLane ->
            if (atLane == null) return@forEachIndexed
            // A null lane, or one whose type has no image, is skipped entirely, so if it sits at
            // index 0 or lastIndex that end's shoulder separator is not drawn either.
            val imageRes = atLane.type?.image ?: return@forEachIndexed
            val laneState = atLane.state
            val laneType = atLane.type

            if (index == 0) {
                // Here list.first() is the current lane, so a closed or restricted edge shoulder
                // tints the outer separator.
                ShoulderLaneSeparatorImage(
                    windowInfo = window, color = getShoulderColor(list.first())
                )
            }

            // Shoulders, gores and unknown lanes only get the outer separators
            if (laneType != ATLaneType.LeftShoulder && laneType != ATLaneType.SoftShoulder && laneType != ATLaneType.RightShoulder && laneType != ATLaneType.Gore && laneType != ATLaneType.Unknown) {
                Icon(
                    painter = painterResource(imageRes),
                    contentDescription = "Lane",
                    modifier = Modifier
                        .width(imageWidth(window))
                        .height(imageHeight(window)),
                    tint = laneState?.color ?: Color.Gray,
                )


                // Checking lastIndex first keeps index+1 inside the list for the lookup below; a
                // following Gore or Unknown lane still gets a partial separator.
                if (index != list.lastIndex && !nextItemIsEndingShoulder(list, index+1)) {
                    PartialLaneSeparatorImage(windowInfo = window)
                }
            }

            if (index == list.lastIndex) {
                ShoulderLaneSeparatorImage(
                    windowInfo = window, color = getShoulderColor(list.last())
                )
            }
        }
    }
}

/**
 * White unless getShoulderColor finds a non-open shoulder at that end.
 */
@Composable
private fun ShoulderLaneSeparatorImage(windowInfo: WindowInfo, color: Color = Color.White) {
    Icon(
        painter = painterResource(R.drawable.ic_lane_shoulder),
        contentDescription = "Lane", modifier = Modifier
            .width(imageWidth(windowInfo))
            .height(imageHeight(windowInfo)),
        tint = color
    )
}

/**
 * No tint is passed, so the separator takes Icon's default content-color tint.
 */
@Composable
private fun PartialLaneSeparatorImage(windowInfo: WindowInfo) {
    Icon(
        painter = painterResource(R.drawable.ic_lane_through_lane_separator),
        contentDescription = "Lane", modifier = Modifier
            .width(imageWidth(windowInfo))
            .height(imageHeight(windowInfo))
    )
}

/**
 * Example: in a Mini window 23 dp / 1.5 gives about 15.3 dp; in other width classes the value
 * stays 23 dp.
 */
private fun imageWidth(windowInfo: WindowInfo): Dp {
    return if (windowInfo.windowWidthClass == WindowInfo.WindowType.Mini) {
        imageWidth / 1.5f
    } else {
        imageWidth
    }
}

/**
 * Example: in a Mini window 40 dp / 1.5 gives about 26.7 dp.
 */
private fun imageHeight(windowInfo: WindowInfo): Dp {
    return if (windowInfo.windowWidthClass == WindowInfo.WindowType.Mini) {
        imageHeight / 1.5f
    } else {
        imageHeight
    }
}

/**
 * Soft, left and right shoulders all count as ending the run of lanes.
 */
private fun nextItemIsEndingShoulder(list: List<ATLane?>, indexToSearch: Int): Boolean {
    val type = list[indexToSearch]?.type
    return try{
        type == ATLaneType.SoftShoulder || type == ATLaneType.RightShoulder || type == ATLaneType.LeftShoulder
    }catch (e: Exception){
        false
    }
}

/**
 * An open shoulder and every non-shoulder lane give white; a shoulder in any other state uses that
 * state's color, or white if the state or its color is null.
 */
private fun getShoulderColor(lane: ATLane?): Color = try{
    if (lane?.type == ATLaneType.SoftShoulder || lane?.type == ATLaneType.RightShoulder || lane?.type == ATLaneType.LeftShoulder){
        if (lane.state == ATLaneState.Open) Color.White else {
            lane.state?.color ?: Color.White
        }
    } else Color.White
}catch (e: Exception){ Color.White }
