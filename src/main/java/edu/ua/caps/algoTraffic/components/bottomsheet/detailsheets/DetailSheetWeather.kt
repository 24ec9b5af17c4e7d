/*
 * Shows the bottom-sheet detail view for a collated weather alert and loads a single alert's
 * details. DetailSheetWeather runs a fetch for a nearby videoboard keyed on the alert and keeps
 * the result and a loading flag in remembered state. It hands those state holders, along with the
 * alert call, to WeatherAlertItems and renders its Content. WeatherAlertDetails fetches one alert
 * by id and picks among a shimmer, a failure message and a success layout from the response's HTTP
 * status code. The success layout stacks a title, event progress, affected areas and a
 * description, separated by SuccessSpacer.
 */
package edu.ua.caps.algoTraffic.components.bottomsheet.detailsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import edu.ua.caps.algoTraffic.R
import edu.ua.caps.algoTraffic.AlgoProfileViewModel
import edu.ua.caps.algoTraffic.components.eventprogress.EventProgress
import edu.ua.caps.algoTraffic.components.shimmer.ShimmerItem
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.models.weather.CWCollatedAlert
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPadding
import edu.ua.caps.algoTraffic.ui.theme.defaultViewPaddingHalved
import edu.ua.caps.algoTraffic.ui.theme.roundedCornersCameraShape
import io.ktor.http.HttpStatusCode
import kotlin.reflect.KSuspendFunction1

/**
 * Composes a header and a one-item lazy list for the given alert. A null alert still renders, with
 * empty header text, and leaves the camera state in its loading form.
 */
@Composable
fun DetailSheetWeather(
    weatherAlerts: CWCollatedAlert?,
    algoProfileViewModel: AlgoProfileViewModel,
    weatherAlertCalls: KSuspendFunction1<String, AlgoApiResponse<CWAlert?>?>,
    cameraNetworkCall: KSuspendFunction1<String, ATVideoboard?>,
    onNearbyCamerasClick: (ATVideoboard) -> Unit,
    onClosedListener: () -> Unit
) {
    // The state holder itself, not its value, is passed on, so readers see the result when the
    // fetch completes.
    val nearbyVideoboard = remember { mutableStateOf<ATVideoboard?>(null) }
    // Starts true so the first frames show loading before the effect has run.
    val performingInitialVideoboardLoad = remember { mutableStateOf(true) }

    // Keyed on the alert, so a new alert cancels the running fetch and starts another. The resets
    // below keep the previous alert's videoboard from showing while the new one loads.
    LaunchedEffect(weatherAlerts) {
        nearbyVideoboard.value = null
        performingInitialVideoboardLoad.value = true

        // With no alert the flag stays true and the board stays null, so the loading form
        // persists.
        if (weatherAlerts == null) return@LaunchedEffect

        // A null id does not skip the call; an empty string is sent instead.
        val response = cameraNetworkCall(weatherAlerts.id?: "")
        // Both branches clear the loading flag. A null response therefore reads as "loaded,
        // nothing found" rather than as still loading.
        if (response == null) {
            performingInitialVideoboardLoad.value = false
            nearbyVideoboard.value = null
        }
        else {
            performingInitialVideoboardLoad.value = false
            nearbyVideoboard.value = response
        }
    }

    // Rebuild the sheet content whenever the alert changes
    key(weatherAlerts) {
        Column(modifier = Modifier.fillMaxSize()) {
            DetailSheetBaseHeader(
                icon = MapLayer.NWS.markerImage(),
                title = weatherAlerts?.title,
                subtitle = weatherAlerts?.subtitle,
                onCloseListener = { onClosedListener() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(defaultViewPadding),
            )

            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                item {
                    // The item's UI comes from calling Content inside the scope of a
                    // WeatherAlertItems built from the current state holders.
                    with(WeatherAlertItems(
                        weatherAlerts = weatherAlerts,
                        performingInitialCameraLoad = performingInitialVideoboardLoad,
                        nearbyCameras = nearbyVideoboard,
                        algoProfileViewModel = algoProfileViewModel,
                        onNearbyCamerasClick = onNearbyCamerasClick,
                        weatherAlertCalls = weatherAlertCalls
                    )) { Content() }
                }
            }
        }
    }
}

/**
 * Loads the alert with the given id through the supplied call and shows loading, failure or
 * success for it. The fetch runs again whenever the id changes.
 */
@Composable
fun WeatherAlertDetails(
    weatherAlertId: String,
    weatherAlertCall: KSuspendFunction1<String, AlgoApiResponse<CWAlert?>?>
) {
    val weatherAlertResponse = remember { mutableStateOf<AlgoApiResponse<CWAlert?>?>(null) }
    // The effect sets this to true before making the call and clears it once the call returns.
    val performingInitialAlertLoad = remember { mutableStateOf(false) }

    LaunchedEffect(weatherAlertId) {
        weatherAlertResponse.value = null
        performingInitialAlertLoad.value = true

        val response = weatherAlertCall(weatherAlertId)
        if (response == null) {
            performingInitialAlertLoad.value = false
            weatherAlertResponse.value = null
        } else {
            performingInitialAlertLoad.value = false
            weatherAlertResponse.value = response
        }
    }

    Box(
        modifier = Modifier.padding(
            vertical = defaultViewPadding,
            horizontal = defaultViewPadding,
        )
    ) {
        // The response is copied to a local so the null check below smart-casts it for the status
        // handling.
        val response = weatherAlertResponse.value
        // Checks run in order: loading first, then no response at all, then the status code.
        if (performingInitialAlertLoad.value) {
            WeatherAlertDetailsLoadingState()
        }
        else if (response === null) {
            // Don't know... call it failure state
            WeatherAlertDetailsFailureState(
                modifier = Modifier.fillMaxWidth(),
                errorMessage = "Could not load alert item for this area."
            )
        }
        else {
            val statusCode = response.responseStatusCode?.value
            // Only 200, 204 and 400–599 produce UI. A null status or any other code, such as 302,
            // reaches the empty else branch and renders nothing inside the padded box.
            when (statusCode) {
                200 -> {
                    // The body is read through the state holder with non-null assertions, so a 200
                    // response has to carry a body.
                    val weatherAlert = weatherAlertResponse.value!!.body!!
                    WeatherAlertDetailsSuccessState(
                        weatherAlert = weatherAlert,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // 204 means the server returned no alert, which is shown as "not found".
                204 -> {
                    WeatherAlertDetailsFailureState(
                        modifier = Modifier.fillMaxWidth(),
                        errorMessage = "Could not find the alert for this area."
                    )
                }
                in 400..599 -> {
                    when (statusCode) {
                        // 503 and 502 get the no-internet message. Any other code in 400–599, for
                        // example 404 or 500, falls to the generic message.
                        HttpStatusCode.ServiceUnavailable.value, HttpStatusCode.BadGateway.value -> {
                            WeatherAlertDetailsFailureState(
                                modifier = Modifier.fillMaxWidth(),
                                errorMessage = "Could not load alert for this area because device is not connected to the internet."
                            )
                        }
                        else -> {
                            WeatherAlertDetailsFailureState(
                                modifier = Modifier.fillMaxWidth(),
                                errorMessage = "Could not load alert item for this area."
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
}

@Composable
fun SuccessSpacer() {
    // Gap between success sections: half the default padding plus 4dp.
    Spacer(modifier = Modifier.height(defaultViewPaddingHalved + 4.dp))
}

/**
 * Lays out one alert's details in a column, using the alert's stroke color where it has one.
 */
@Composable
private fun WeatherAlertDetailsSuccessState(
    weatherAlert: CWAlert, modifier: Modifier
) {
    // If the weather alert changes, the data for this composable should be considered stale
    key(weatherAlert) {
        // Remembered inside key(weatherAlert), so it is recomputed only when the alert changes. If
        // strokeColor or its ARGB value is null, the NWS layer color is used instead.
        val alertColor = remember {
            // All of this color wrangling is to help deal with potential cases where the color
            // in weatherAlert is null.
            val incomingColor = weatherAlert.strokeColor?.getColorArgb()
            mutableStateOf(
                incomingColor?.let {
                    Color(it)
                } ?: MapLayer.NWS.color
            )
        }
        // Cached for the lifetime of the current alert key.
        val affectedAreas = remember {
            weatherAlert.affectedAreaString
        }

        Column(modifier = modifier) {
            // A null alert name falls back to "NWS Alert".
            WeatherAlertSuccessTitle(iconColor = alertColor.value,
                title = weatherAlert.name ?: "NWS Alert",
                modifier = Modifier.fillMaxWidth()
            )
            SuccessSpacer()
            // Progress is drawn from the alert's effective and end times in the alert color.
            EventProgress(
                eventColor = alertColor.value,
                startTime = weatherAlert.effective,
                endTime = weatherAlert.end,
                modifier  = Modifier.fillMaxWidth()
            )
            SuccessSpacer()
            WeatherAlertSuccessAffectedAreas(affectedAreas = affectedAreas,
                modifier = Modifier.fillMaxWidth()
            )
            SuccessSpacer()
            WeatherAlertSuccessDescription(description = weatherAlert.description,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Error icon followed by a bold 12sp message, centered vertically in one row.
 */
@Composable
private fun WeatherAlertDetailsFailureState(modifier: Modifier, errorMessage: String) {
    Row(modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        Icon(painter = painterResource(id = R.drawable.ic_error),
            contentDescription = "error icon",
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colors.error
        )
        Spacer(modifier = Modifier.width(defaultViewPadding))
        Text(text = errorMessage,
            color = MaterialTheme.colors.onBackground,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun WeatherAlertDetailsLoadingState() {
    // Placeholder 125dp tall, clipped to the camera card shape.
    ShimmerItem(modifier = Modifier
        .fillMaxWidth()
        .height(125.dp)
        .clip(roundedCornersCameraShape))
}

@Composable
private fun WeatherAlertSuccessTitle(iconColor: Color, title: String, modifier: Modifier) {
    Row(modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painter = painterResource(id = R.drawable.triangle_alert),
            contentDescription = "",
            modifier = Modifier.size(28.dp),
            tint = iconColor
        )
        Text(text = title,
            modifier = Modifier.padding(horizontal = defaultViewPadding),
            color = MaterialTheme.colors.onBackground,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun WeatherAlertSuccessAffectedAreas(affectedAreas: String?, modifier: Modifier = Modifier) {
    // Nothing is drawn when the areas are null, but the spacer placed before this section still
    // appears.
    if (affectedAreas != null) {
        Column(modifier = modifier) {
            Text(text = "Affected Areas:",
                color = MaterialTheme.colors.onBackground,
                fontWeight = FontWeight.Bold
            )
            Text(text = affectedAreas)
        }
    }
}

@Composable
private fun WeatherAlertSuccessDescription(description: String?, modifier: Modifier = Modifier) {
    // Null descriptions render nothing, the same way null affected areas do above.
    if (description != null) {
        Box(modifier = modifier) {
            Text(text = description,
                color = MaterialTheme.colors.onBackground
            )
        }
    }
}
