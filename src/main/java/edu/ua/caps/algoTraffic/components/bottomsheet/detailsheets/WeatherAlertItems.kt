/*
 * Emits the weather-alert part of a lazy list: a details block and a divider for each non-null
 * alert, then a nearby-cameras block. The caller owns and updates the two MutableState holders,
 * and this content only reads them. Camera taps and play-all taps both reach onNearbyCamerasClick,
 * with a single camera first built into a videoboard.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.cameras.NearbyCameras
import edu.ua.caps.algoTraffic.components.divider.DefaultDivider
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding

import kotlin.reflect.KSuspendFunction1

class WeatherAlertItems(
    private val weatherAlerts: CWCollatedAlert?,
    private val performingInitialCameraLoad: MutableState<Boolean>,
    private val nearbyCameras: MutableState<ATVideoboard?>,
    private val algoProfileViewModel: AlgoProfileViewModel,
    private val onNearbyCamerasClick: (issuedFrom: ATVideoboard) -> Unit,
    private val weatherAlertCalls: KSuspendFunction1<String, AlgoApiResponse<CWAlert?>?>,
) {

    @Composable
    fun LazyItemScope.Content(){
        // A null weatherAlerts emits nothing, not even the cameras block. A null alerts list still
        // shows the cameras block.
        weatherAlerts?.let {
            it.alerts?.forEach { alert ->
                if (alert != null) {
                    // The suspend fetch function is passed on unchanged for this alert.
                    WeatherAlertDetails(alert, weatherAlertCalls)
                    // A divider follows every alert, the last one too, so it also separates the
                    // alerts from the cameras block.
                    DefaultDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = defaultViewPadding,
                                vertical = 0.dp
                            )
                    )
                }
            }

            // Click handlers are kept across recompositions until the callback changes
            val cameraClick = remember(onNearbyCamerasClick) { CameraToVideoboardClick(onNearbyCamerasClick) }
            val videoboardClick = remember(onNearbyCamerasClick) { VideoboardPassthroughClick(onNearbyCamerasClick) }

            // Reading .value here means a change to the loading flag or the videoboard recomposes
            // this call. The videoboard may still be null.
            NearbyCameras(
                header = "Nearby Cameras",
                modifier = Modifier.padding(
                    horizontal = 0.dp,
                    vertical = defaultViewPadding
                ),
                isLoading = performingInitialCameraLoad.value,
                videoboard = nearbyCameras.value,
                algoProfileViewModel = algoProfileViewModel,
                onCameraClick = cameraClick,
                onPlayAllClick = videoboardClick,
            )
        }
    }
}
