package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.aldot.ATAldotMessage
import edu.ua.caps.algoTraffic.models.alea.ATAleaAlert
import edu.ua.caps.algoTraffic.models.alea.enums.ATAleaAlertType
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import io.github.dellisd.spatialk.geojson.FeatureCollection
import kotlinx.coroutines.withContext

// Loads alert and crash data from the service, decodes crash features, and
// updates the alert text shown on the map.
class MapViewModel(
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider
) : ViewModel() {

    /**
     * Each layer's last response is passed back to the service as currentData on its next request.
     */
    private val cachedResponses = mutableMapOf<MapLayer, AlgoApiResponse<FeatureCollection>?>()
    private var cachedAleaAlerts: AlgoApiResponse<List<ATAleaAlert>>? = null
    private var cachedAldotAlerts: AlgoApiResponse<List<ATAldotMessage>>? = null
    private val aleaAlertTextState: MutableState<AlertTextState> = mutableStateOf(AlertTextState.NoContent)

    // ALDOT messages are loaded even when the ALEA request fails.
    private suspend fun getAleaAndAldotAlerts() {
        runCatching {
            // Only Amber ALEA alerts are requested.
            repository.getAleaAlerts(
                currentData = cachedAleaAlerts,
                alertTypeFilter = listOf(ATAleaAlertType.Amber)
            )
        }.onSuccess {
            // ALDOT messages are requested only after the ALEA request has finished, whether it
            // succeeded or not.
            getAldotAlerts(aleaAlertData = it)
        }.onFailure {
            getAldotAlerts(aleaAlertData = null)
        }
    }

    private suspend fun getAldotAlerts(aleaAlertData: AlgoApiResponse<List<ATAleaAlert>>? = null) {
        runCatching {
            repository.getAldotMessages(
                currentData = cachedAldotAlerts,
                includeTTS = false
            )
        }.onSuccess {
            // Cached alerts and the Compose state are written on the main dispatcher.
            withContext(dispatcher.main) {
                this@MapViewModel.updateAlertData(aleaAlertData, it)
            }
        }.onFailure {
            withContext(dispatcher.main) {
                this@MapViewModel.updateAlertData(aleaAlertData, null)
            }
        }
    }

    fun updateAlertData(
        aleaAlertData: AlgoApiResponse<List<ATAleaAlert>>?,
        aldotAlertData: AlgoApiResponse<List<ATAldotMessage>>?
    ) {
        // Both caches are overwritten even with null, so a failed request clears the data the next
        // request sends as currentData.
        cachedAleaAlerts = aleaAlertData
        cachedAldotAlerts = aldotAlertData
        val alertTickerString = createSingleStringFromAlerts()
        // With no ticker texts the string stays empty and the state shows NoContent.
        if (alertTickerString.isNotEmpty()) {
            aleaAlertTextState.value = AlertTextState.Content(alertTickerString)
        } else {
            aleaAlertTextState.value = AlertTextState.NoContent
        }
    }

    private fun createSingleStringFromAlerts(): String {
        val aleaAlertsText = mutableListOf<String>()
        // ALEA texts come before ALDOT texts, and entries without ticker text are skipped.
        cachedAleaAlerts?.body?.forEach { alert ->
            alert.tickerText?.let { aleaAlertsText.add(it) }
        }
        cachedAldotAlerts?.body?.forEach { message ->
            message.tickerText?.let { aleaAlertsText.add(it) }
        }

        var returnString = ""
        aleaAlertsText.forEach {
            // Each text gets three spaces and a middle dot in front, so "A" and "B" become "   · A
            // · B".
            returnString += "   \u00b7 $it"
        }
        return returnString
    }

    suspend fun getCrashes() {
        val crashLayer = MapLayer.Crash
        runCatching {
            repository.getTrafficEventsLayer(
                currentData = cachedResponses[crashLayer],
                eventTypeFilter = listOf(ATEventType.Crash)
            )
        }.onSuccess { crashObject ->
            withContext(dispatcher.main) { cachedResponses[crashLayer] = crashObject }
            // When the body is null the response is still cached, but no decoded layer data is
            // set.
            if (crashObject.body != null) {
                val featureList = crashObject.body
                val newFeatureList = mutableListOf<DecodableFeature>()
                featureList?.forEach { feature ->
                    newFeatureList.add(
                        DecodableFeature(
                            feature,
                            DecodableFeature.decodeFeatureProperties<ATTrafficEvent>(feature)
                        )
                    )
                }
                setAndSyncSearchDataAndDecodedDataAndMapObjects(
                    mapLayer = crashLayer,
                    decodedFeatureCollection = DecodableFeatureCollection(featureList, newFeatureList)
                )
            }
        }.onFailure {
            // On failure the cached crash response is dropped, so the next request sends no
            // current data for this layer.
            withContext(dispatcher.main) { cachedResponses.remove(crashLayer) }
        }
    }
}
