package edu.ua.caps.algoTraffic.screens.algocontent.map

import androidx.lifecycle.ViewModel
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.models.facility.ATFacility
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.DecodableAlgoObject
import edu.ua.caps.algoTraffic.models.local.DecodableFeature
import edu.ua.caps.algoTraffic.models.local.DecodableFeatureCollection
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.video.ATVideoboard
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import io.github.dellisd.spatialk.geojson.FeatureCollection
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

class MapViewModel(
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider
) : ViewModel() {
    /**
     * Holds the last response for each layer; it is passed back into the repository on the next
     * fetch of that layer, and the whole map is handed to the apply functions.
     */
    private val cachedResponses = mutableMapOf<MapLayer, AlgoApiResponse<FeatureCollection?>>()
    private var algoAccessToken: String? = null

    /**
     * Fetches ALGO's facilities from the API and adds them to the view model.
     *
     * This method makes a request to the repository to retrieve the facilities information.
     * If the request is successful, it hands the response to the main dispatcher and decodes
     * the features for search and the map objects.
     * If the request fails with an exception, the failure is reported on the main dispatcher.
     */
    suspend fun getStateFacilities() {
        val mapLayer = MapLayer.Facility

        // runCatching also catches CancellationException, so a cancelled fetch takes the failure
        // path below instead of propagating.
        val result = runCatching {
            repository.getStateFacilities(cachedResponses[mapLayer])
        }

        if (result.isSuccess) {
            val response = result.getOrThrow()
            // The response is applied on the main dispatcher before decoding, so the map layer
            // updates even if the body turns out to be null.
            withContext(dispatcher.main) {
                applyFacilitiesResponse(response, cachedResponses, mapLayer)
            }
            // decode for search
            val unwrapped = response.body

            // With a null body, only the apply step above has run and search data stays unchanged.
            if (unwrapped != null) {
                val features = ArrayList<DecodableFeature>()
                for (feature in unwrapped) {
                    val json = Json { ignoreUnknownKeys = true }
                    // A feature whose "data" property is missing or can't be decoded keeps no decoded object
                    val data: ATFacility? = try {
                        json.decodeFromJsonElement<ATFacility?>(feature.properties?.get("data")!!)
                    } catch (e: Exception) {
                        e.message
                        null
                    }
                    // Every feature is added, even when its data is null, so the decoded list
                    // keeps the same length and order as the collection.
                    features.add(DecodableFeature(feature, data as? DecodableAlgoObject))
                }
                setAndSyncSearchDataAndDecodedDataAndMapObjects(
                    mapLayer,
                    DecodableFeatureCollection(unwrapped, features),
                )
            }
        }

        // Handle the error on the main dispatcher
        if (result.exceptionOrNull() != null) {
            withContext(dispatcher.main) {
                reportFacilitiesFailure(mapLayer)
            }
        }
    }

    /**
     * Fetches the other state 511 systems of state traffic ALGO knows about from
     * the API and adds them to the view model.
     *
     * This function makes an asynchronous call to fetch the data from the
     * repository. If the call is successful, it processes the response on the
     * main dispatcher. If any error occurs, the failure is reported on the main
     * dispatcher.
     */
    suspend fun getOther511Systems() {
        val mapLayer = MapLayer.StateTravelerInformationSystems
        val result = runCatching {
            repository.getTravelerInformationSystems(cachedResponses[mapLayer])
        }
        if (result.isSuccess) {
            val response = result.getOrThrow()
            withContext(dispatcher.main) {
                applyOther511Response(response, cachedResponses, mapLayer)
            }
        }

        // Handle the error on the main dispatcher
        if (result.exceptionOrNull() != null) {
            withContext(dispatcher.main) {
                reportOther511Failure(mapLayer)
            }
        }
    }

    /**
     * Fetch ALGO's nearby cameras to a traffic event from the API.
     *
     * @param id The ALGO traffic event ID you want the nearby video boards for.
     * @return ATVideoboard? Representing the nearby videoboard, or null if an error occurs.
     *
     */
    suspend fun getTrafficEventNearbyCameras(id: Long): ATVideoboard? {
        // Any failure becomes null, so callers cannot tell a failed request from a response with
        // no body.
        val response =
            runCatching { repository.getTrafficEventsVideoboard(id = id, token = algoAccessToken) }.getOrNull()

        return response?.body
    }

    /**
     * Fetch ALGO's nearby cameras to a weather zone from the API.
     *
     * @param id The ALGO zone ID you want the nearby video boards for.
     * @return ATVideoboard? Representing the nearby videoboard, or null if an error occurs.
     *
     */
    suspend fun getWeatherZoneAlertNearbyCameras(id: String): ATVideoboard? {
        val response =
            runCatching {
                repository.getZoneVideoboard(
                    null,
                    algoAccessToken,
                    id,
                )
            }.getOrNull()

        // Null here means either the request failed or the response had no body.
        return response?.body
    }

    /**
     * Fetch ALGO's nearby cameras to a weather alert from the API.
     *
     * @param id The ALGO alert ID you want the nearby video boards for.
     * @return ATVideoboard? Representing the nearby videoboard, or null if an error occurs.
     *
     */
    suspend fun getWeatherAlertNearbyCameras(id: String): ATVideoboard? {
        val response =
            runCatching {
                repository.getWeatherAlertVideoboard(
                    null,
                    algoAccessToken,
                    id,
                )
            }.getOrNull()

        // Null here means either the request failed or the response had no body.
        return response?.body
    }
}
