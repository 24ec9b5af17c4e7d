package edu.ua.caps.algoTraffic.screens.algocontent.cameras

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import edu.ua.caps.algoTraffic.AlgoProfileState
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.AuthAction
import edu.ua.caps.algoTraffic.components.cameras.cameragrid.CameraVerticalGridSection
import edu.ua.caps.algoTraffic.components.cameras.cameraregionchips.ScrollableHorizontalChipLayoutForCameraRegions
import edu.ua.caps.algoTraffic.components.topappbar.SearchableTopAppBar
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.navigation.navdestinations.Destinations
import edu.ua.caps.algoTraffic.utilities.removeFocusOnOtherTouch
import kotlinx.coroutines.launch
import kotlin.reflect.KFunction1

/**
 * This function acts as a screen for the Cameras of Algo Traffic. Content to show here includes:
 * a top app bar with a search field, a horizontal scrollable row of "chips" to represent camera
 * regions, a vertical grid of cameras, and a refresh feature.
 */
@Composable
fun CamerasScreen(
    onClickCamera: (Destinations.Videoboard) -> Unit,
    authAction: KFunction1<AuthAction, Unit>,
    algoProfileViewModel: AlgoProfileViewModel,
    model: CamerasViewModel = hiltViewModel()
) {
    val isRefreshingData by model.isRefreshing.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    // The grid state lives at screen level so the back handler can read the scroll position and
    // the position is kept while the UI state switches away from Success and back.
    val gridState = rememberLazyGridState()

    // Get the android context
    val context = LocalContext.current

    // Get the Activity object this composable is inside of
    val activity = context as? Activity

    val algoProfileState by algoProfileViewModel.algoProfileState.collectAsState()
    // Keyed on the profile state, so this reruns on every state change but only acts once it is
    // Finished. The profile and access token are handed to the model before initialSetup runs.
    LaunchedEffect(algoProfileState) {
        // A local copy is needed because a delegated property can't be smart cast to Finished.
        val profileState = algoProfileState
        if (profileState is AlgoProfileState.Finished) {
            model.updateAlgoProfileInformation(profileState.algoUserProfile,algoProfileViewModel.accessToken)
            model.initialSetup(authAction)
        }
    }

    // Back press handling (currently disabled): closes the app or scrolls back to the top
    BackHandler(
        enabled = false
    ) {
        // If the user isn't scrolled down, close the app
        if (gridState.firstVisibleItemIndex == 0) {
            // Closes every activity in this task; if the context is not an Activity, nothing
            // happens.
            activity?.finishAffinity()
        }
        // The user must be scrolled down. Scroll the user back to the top.
        else {
            coroutineScope.launch {
                gridState.animateScrollToItem(0, 0)
            }
        }
    }

    // This column will occupy 100% of the viewport. It will use the remaining vertical space left
    // over after taking into account the top app bar and the horizontal list of camera regions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            // Set Layout background color to the theme's background color.
            .background(MaterialTheme.colors.background)
            .removeFocusOnOtherTouch(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This composable is the custom top app bar
        SearchableTopAppBar(
            title = screenTitle ?: "",
            appBarUIState = model.currentAppBarState,
            searchableTextState = model.currentSearchString,
            onTextValueChangeListener = { newSearchString ->
                model.updateSearchStringValue(newSearchString)
            }
        )

        ScrollableHorizontalChipLayoutForCameraRegions(
            chips = cameraLocationChips,
            selectedRegionIndex = findCameraRegionChipIndex(model.currentSelectedRegion.value),
            clickListener = { newCameraRegion ->
                model.updateSelectedCameraRegion(newCameraRegion)
            }
        )

        // A pull before the model has been set up does nothing, so refreshData never runs ahead of
        // initialSetup.
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshingData),
            onRefresh = {
                if (model.hasBeenSetup()) model.refreshData(authAction) },
        ) {
            // Show content based on the current camera UI state
            when (val camerasUIState = model.camerasUIState.value) {
                is CamerasViewModel.CamerasUIState.Loading -> {
                    // A lazy, scrollable container is used instead of a plain Column so that
                    // SwipeRefresh has nested scrolling to react to and the pull gesture still
                    // works while loading.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        item {
                            CircularProgressIndicator()
                        }
                    }
                }
                is CamerasViewModel.CamerasUIState.Success -> {
                    // This is the onClick() callback to pass to the camera grid.
                    val onClickHandler = remember(onClickCamera) {
                        { cameraClicked: ATCamera ->
                            // Create a Videoboard with just one camera
                            val singleCameraVideoboard = ATVideoboard.createVideoBoardFromSingularCamera(cameraClicked)

                            // Show the Videoboard screen
                            onClickCamera(
                                Destinations.Videoboard(
                                videoboard = singleCameraVideoboard
                            )
                            )
                        }
                    }

                    // This is the vertically scrolling list of cameras in a sectioned grid
                    CameraVerticalGridSection(
                        state = gridState,
                        numberOfGridCells = numberOfCamerasInGridCell,
                        highlightString = camerasUIState.highlightString,
                        cameras = camerasUIState.result,
                        algoProfileViewModel = algoProfileViewModel,
                        modifier = Modifier.fillMaxSize(),
                        onClick = onClickHandler
                    )
                }
                is CamerasViewModel.CamerasUIState.Failure -> {
                    // Scrollable for the same reason as the loading state, which lets the user
                    // pull to retry after a failure.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        item(content = CamerasScreenLambdas.CamerasFailureState)
                    }
                }
                else -> {
                    // Do nothing.
                }
            }
        }
    }
}

/**
 * This is the number of camera cells that appear on each row of the [CameraVerticalGridSection].
 */
private const val numberOfCamerasInGridCell = 2

/**
 * The title may be null, in which case the top app bar gets an empty string.
 */
private val screenTitle = Destinations.AlgoContent.Cameras.title
/**
 * The chip order is the declaration order of ATRegion; findCameraRegionChipIndex depends on this
 * list staying in that order.
 */
private val cameraLocationChips = ATRegion.values().toList()

private fun findCameraRegionChipIndex(cameraRegion: ATRegion): Int {
    // Enum constants compare by ordinal and values() lists them in ordinal order, so the list is
    // already sorted and the search returns the region's ordinal, which is its chip index.
    return cameraLocationChips.binarySearch(cameraRegion)
}
