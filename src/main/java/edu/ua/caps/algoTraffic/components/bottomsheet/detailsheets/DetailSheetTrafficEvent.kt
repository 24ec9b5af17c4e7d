/*
 * Shows a traffic event in a bottom sheet with a header, a time progress bar, a description,
 * affected lanes and a list of nearby cameras. Whenever the event changes, one effect copies its
 * text into local Compose state. The same effect then suspends on cameraNetworkCall with the event
 * id to fetch a videoboard. A loading flag is raised before that call and lowered when it returns,
 * and that flag drives the camera list's loading state. Both single-camera taps and play-all reach
 * the caller as a videoboard through onNearbyCamerasClick.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.affectedlanes.AffectedLanes
import edu.ua.caps.algoTraffic.components.cameras.NearbyCameras
import edu.ua.caps.algoTraffic.components.eventprogress.EventProgress
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.video.ATCamera
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved

import kotlin.reflect.KSuspendFunction1

/** A bottom sheet view for traffic data with video camera item support. */
@Composable
fun DetailSheetTrafficEvent(
  mapLayer: MapLayer,
  event: ATTrafficEvent?,
  algoProfileViewModel: AlgoProfileViewModel,
  cameraNetworkCall: KSuspendFunction1<Long, ATVideoboard?>,
  onNearbyCamerasClick: (ATVideoboard) -> Unit,
  onClosedListener: () -> Unit
) {
  // local states to the detail sheet
  var title by remember { mutableStateOf<String?>(null) }
  var subTitle by remember { mutableStateOf<String?>(null) }
  var description by remember { mutableStateOf<String?>(null) }
  // Holds the fetched cameras for the current event and is null both before the fetch ends and
  // when it returns nothing.
  var nearbyCameras by remember { mutableStateOf<ATVideoboard?>(null) }

  // transient states
  var performingInitialCameraLoad by remember { mutableStateOf(false) }
  var trafficEventIcon by remember { mutableStateOf<Int?>(null) }

  /**
   * When the sheet data (event) changes, reset the sheet data and perform network calls (if needed
   * ) to get the data for the event.
   */
  LaunchedEffect(event) {
    // reset display data
    title = event?.title ?: mapLayer.layerName
    // The title falls back to the layer name when there is no event or the event has no title.
    subTitle = event?.subTitle
    description = event?.description

    // start load data
    performingInitialCameraLoad = event != null
    // Cleared so the previous event's cameras are not shown while the new call runs. Because
    // LaunchedEffect restarts on a new event, an in-flight call for the old event is cancelled
    // rather than written here.
    nearbyCameras = null

    trafficEventIcon = mapLayer.markerImage(event)

    // With no event there is nothing to fetch, and the loading flag has already been set false
    // above.
    val closedAlgoProfile = event ?: return@LaunchedEffect
    val cameras = cameraNetworkCall(closedAlgoProfile.id)
    // Either result ends loading; a null result leaves NearbyCameras with isLoading false and no
    // videoboard.
    if (cameras == null) {
      performingInitialCameraLoad = false
      nearbyCameras = cameras
    } else {
      // populate cameras list
      performingInitialCameraLoad = false
      nearbyCameras = cameras
    }
  }

  Column(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    DetailSheetBaseHeader(
      icon = mapLayer.markerImage(event),
      title = title,
      subtitle = subTitle,
      onCloseListener = { onClosedListener() },
      modifier = Modifier.fillMaxWidth().padding(defaultViewPadding)
    )
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
      item {
        // Progress is shown only when an event exists; the lambda parameter shadows the outer
        // event.
        event?.also { event ->
          EventProgress(
            eventColor = mapLayer.color,
            startTime = event.start,
            endTime = event.end,
            modifier =
              Modifier.fillMaxWidth()
                .padding(horizontal = defaultViewPadding, vertical = defaultViewPaddingHalved)
          )
        }
        description?.also {
          Text(
            text = it,
            modifier = Modifier.fillMaxWidth().padding(defaultViewPadding),
            color = MaterialTheme.colors.onBackground
          )
        }
        // Lanes appear only when the event has lane directions, and the non-null result also lets
        // event.severity be read here.
        event?.laneDirections?.also {
          AffectedLanes(
            severity = event.severity,
            signStyle = event.signStyle,
            lanesDirections = it,
            modifier = Modifier.fillMaxWidth().padding(defaultViewPadding)
          )
        }
        // The click lambda is remembered per callback so its identity survives recomposition. A
        // single camera is wrapped into a videoboard so the caller always receives the same type.
        NearbyCameras(
          header = "Nearby Cameras",
          modifier = Modifier.padding(vertical = defaultViewPadding),
          isLoading = performingInitialCameraLoad,
          videoboard = nearbyCameras,
          algoProfileViewModel = algoProfileViewModel,
          onCameraClick =
            remember(key1 = onNearbyCamerasClick) {
              { camera: ATCamera ->
                onNearbyCamerasClick(ATVideoboard.createVideoBoardFromSingularCamera(camera))
              }
            },
          onPlayAllClick = { videoboard -> onNearbyCamerasClick(videoboard) }
        )
      }
    }
  }
}
