/*
 * Lays out the map screen: a modal bottom sheet wraps a full-size native map view, with a search
 * bar pinned to the top and a column of buttons and alert marquees pinned to the bottom. User
 * interactions, including map taps reported through the gesture effect, become MapScreenAction
 * values passed to the single mapAction callback rather than being handled here. The only local
 * state is the measured size of the bottom buttons. The buttons write it after layout, and the
 * search bar reads it in landscape to shrink its width. The search bar also reports its height and
 * padding back out through mapAction.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.content.res.Configuration
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.mapViewGestureLifecycleAwareDisposableEffect
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenBottomSheetLayouts
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersTopShape
import edu.ua.caps.algoTraffic.utilities.LocationUtilities

@Composable
@Suppress("LongMethod")
fun MapScreenContent(
    bottomSheetState: ModalBottomSheetState,
    viewLayout: MapScreenBottomSheetLayouts,
    mapViewWrapper: MapViewWrapper,
    fieldText: SearchableTextState,
    selectedMapLayers: SnapshotStateMap<MapLayer, Boolean>,
    selectedMapType: SelectableMapType,
    aleaAlertTextState: AlertTextState,
    nwsAlertTextState: AlertTextState,
    locationUtilities: LocationUtilities,
    algoProfileViewModel: AlgoProfileViewModel,
    mapAction: (MapScreenAction) -> Unit
) {
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Starts at zero, so on the first frame the landscape search bar takes the full width. Once
    // onSizeChanged stores the buttons' real size, recomposition narrows the bar.
    var buttonWidth by remember { mutableStateOf(IntSize.Zero) }

    // Attaches the lifecycle-aware gesture handling to the wrapped map view, and forwards each tap
    // it reports as an OnClickMap action.
    mapViewGestureLifecycleAwareDisposableEffect(mapViewWrapper, 2.0) {
        mapAction.invoke(MapScreenAction.OnClickMap(it))
    }


    ModalBottomSheetLayout(
        sheetContent = {
            MapBottomSheetContent(
                bottomSheetState = bottomSheetState,
                viewLayout = viewLayout,
                selectedMapLayers = selectedMapLayers,
                selectedMapType = selectedMapType,
                locationUtilities = locationUtilities,
                algoProfileViewModel = algoProfileViewModel,
                mapAction
            )
        },
        sheetState = bottomSheetState,
        sheetShape = roundedCornersTopShape,
    ) {
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
        ) {
            // Copies the box's constraint into a local so the landscape width below is computed
            // from the space this box was actually given.
            val maxWidth = maxWidth

            // The factory hands back the wrapper's existing mapView instead of building a new
            // view, so that one instance is what gets shown. Because update is empty,
            // recomposition pushes no state into the view.
            AndroidView(
                factory = {
                    mapViewWrapper.mapView.apply {
                        // MATCH_PARENT in both directions makes the native view fill the bounds of
                        // the AndroidView.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { }
            )


            MapSearchBar(
                Modifier
                    .then(
                        // In landscape the search bar leaves room for the bottom buttons
                        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // The buttons' pixel width is converted to dp before subtracting. For
                            // example, with maxWidth 800dp, buttons measured at 300px and a
                            // density of 2, the bar is 800 - 150 = 650dp wide.
                            Modifier.width(
                                maxWidth - with(density) {
                                    buttonWidth.width.toDp()
                                }
                            )
                        } else {
                            Modifier.fillMaxWidth()
                        }
                    )
                    .onGloballyPositioned {
                        // Runs on each global positioning pass. The padding modifier comes later
                        // in the chain, so the height seen here includes the padding. The padding
                        // is also sent separately, rounded to pixels.
                        mapAction(
                            MapScreenAction.ChangeHeightOfSearchBarInPixels(
                                it.size.height,
                                with(density) { defaultViewPadding.roundToPx() }
                            )
                        )
                    }
                    .padding(defaultViewPadding)
                    .align(
                        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Alignment.TopStart
                        } else {
                            Alignment.TopCenter
                        }
                    ),
                fieldText = fieldText.textState.value ?: "",
                onLegendIconClick = {
                    mapAction(MapScreenAction.OnClickMapLegend)
                },
                onAlgoIconClick = {
                    mapAction(MapScreenAction.OnClickAlgoIcon)

                },
                onSearchBarClick = {
                    mapAction(MapScreenAction.OnClickSearchBar)
                }
            )

            // Stacks the bottom buttons above the marquees along the bottom edge. The buttons are
            // aligned to the end side, where in landscape they take the width the search bar gives
            // up.
            Column(
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // onSizeChanged writes buttonWidth whenever the buttons' measured size changes.
                // This recomposes the landscape search bar width above, which reads that value.
                MapScreenBottomButtons(
                    mapAction = mapAction,
                    modifier = Modifier
                        .align(Alignment.End)
                        .onSizeChanged { buttonWidth = it }
                )

                // When either alert state object changes, the marquees' composition is restarted
                // and any state they remember is discarded, instead of being reused with the new
                // text.
                key(nwsAlertTextState, aleaAlertTextState) {
                    MapScreenTextMarquees(
                        aleaAlertTextState = aleaAlertTextState,
                        nwsAlertTextState = nwsAlertTextState,
                        Modifier
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}
