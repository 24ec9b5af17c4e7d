package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.lifecycle.ViewModel
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.traffic.ATTrafficEvent
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import io.github.dellisd.spatialk.geojson.FeatureCollection
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

class MapViewModel(
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider,
) : ViewModel() {
    private val cachedResponses: MutableMap<MapLayer, AlgoApiResponse<FeatureCollection>> = mutableMapOf()
    private var cachedNwsAlerts: AlgoApiResponse<List<CWAlert>>? = null
    suspend fun getNWS() {
        val layer = MapLayer.NWS
        runCatching {
            // The last response kept for this layer is handed to the repository along with the
            // request.
            repository.getWeatherAlertLayer(cachedResponses[layer])
        }.onSuccess { response ->
            withContext(dispatcher.main) {
                onNwsLoaded(response, layer)
            }
        }.onFailure {
            withContext(dispatcher.main) {
                onNwsLoadFailed(layer)
            }
        }
    }


    private suspend fun getNWSActiveAlerts() {
        runCatching {
            repository.getWeatherAlertsActive(cachedNwsAlerts)
        }.onSuccess { response ->
            withContext(dispatcher.main) {
                onNwsActiveAlertsLoaded(response)
            }
        }.onFailure {
            withContext(dispatcher.main) {
                onNwsActiveAlertsFailed()
            }
        }
    }

    private fun createSingleStringFromNWSAlerts(alerts: List<CWAlert>): String {
        // Each alert with ticker text adds three spaces, a middle dot and that text, e.g. tickers
        // "A", null, "B" give "   · A   · B". An empty list gives "".
        return alerts.fold("") { total, it -> total + if (it.tickerText != null)  "   \u00b7 ${it.tickerText}" else ""}
    }


    suspend fun getRoadWork() {
        val layer = MapLayer.Roadwork
        val result =
            runCatching { repository.getTrafficEventsLayer(cachedResponses[layer], eventTypes = listOf(ATEventType.Roadwork)) }
        if (result.isFailure) {
            withContext(dispatcher.main) {
                onRoadWorkFailed(layer)
            }
            return
        } else {
            val newData = result.getOrThrow()
            // The loaded callback runs on the main dispatcher before decoding, which stays on the
            // caller's context.
            withContext(dispatcher.main) {
                onRoadWorkLoaded(newData, layer)
            }
            // Decode the traffic event stored under "data" in each feature; undecodable ones stay null
            val collect = newData.body
            val decodedFeatures = collect?.map { f ->
                val customDataObj = try {
                    Json {
                        ignoreUnknownKeys = true
                    }.decodeFromJsonElement<ATTrafficEvent?>(f.properties?.get("data")!!)
                } catch (e: Exception) {
                    null
                }
                DecodableFeature(
                    feature = f, decodedObj = customDataObj as? DecodableAlgoObject
                )
            }
            // A null body skips the sync step entirely.
            collect?.let {
                setAndSyncSearchDataAndDecodedDataAndMapObjects(
                    mapLayer = layer, decodedFeatureCollection = DecodableFeatureCollection(
                        featureCollection = collect, decodedFeatures = decodedFeatures ?: listOf()
                    )
                )
            }
        }
    }
}
