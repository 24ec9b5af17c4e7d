package edu.ua.caps.algoTraffic.screens.algocontent.map

import android.content.Context
import android.os.CountDownTimer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.datastore.core.DataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.here.sdk.mapview.MapScheme
import edu.ua.caps.algoTraffic.MapViewWrapper
import edu.ua.caps.algoTraffic.coroutineproviders.DispatcherProvider
import edu.ua.caps.algoTraffic.datastoremodels.UserPreferences
import edu.ua.caps.algoTraffic.models.local.AlgoApiResponse
import edu.ua.caps.algoTraffic.models.local.GeoCoordinate
import edu.ua.caps.algoTraffic.models.local.LocalGeoJsonTypeToHEREMapObject
import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import edu.ua.caps.algoTraffic.models.local.SearchableTextState
import edu.ua.caps.algoTraffic.models.user.AlgoProfile
import edu.ua.caps.algoTraffic.models.weather.CWAlert
import edu.ua.caps.algoTraffic.network.algoservice.AlgoService
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.MapScreenViewData
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MapViewModel constructor(
    private val repository: AlgoService,
    private val dispatcher: DispatcherProvider,
    private val dataStore: DataStore<UserPreferences>,
) : ViewModel() {

    private suspend fun getWeatherAlert(id: String): AlgoApiResponse<CWAlert>? {
        // Any failure of the request, including its exceptions, is turned into null.
        return kotlin.runCatching {
            repository.getWeatherAlertById(null, id)
        }.getOrNull()
    }

    private lateinit var defaultSearchableTextLabel: String

    private lateinit var layers: Array<MapLayer>

    private lateinit var mainMapSearchBarTextState: SearchableTextState
    private lateinit var searchMapSearchBarTextState: SearchableTextState

    private lateinit var selectedMapType: MutableState<SelectableMapType>

    private lateinit var selectedMapLayers: SnapshotStateMap<MapLayer, Boolean>

    private lateinit var mapViewWrapper: MutableState<MapViewWrapper?>
    private lateinit var cachedMapScreenData: ConcurrentHashMap<MapLayer, List<MapScreenViewData>>
    private var selectedPolyItem: LocalGeoJsonTypeToHEREMapObject? = null

    private var algoProfile: AlgoProfile? = null

    private var cachedUserPreferences: UserPreferences? = null

    private var autoRefreshTimer: CountDownTimer? = null

    private fun syncSearchBarTextStates(newValue: String) {
        // Show the default label on the main search bar while the text is empty
        if (newValue.isEmpty()) {
            mainMapSearchBarTextState.textState.value = defaultSearchableTextLabel
        } else {
            mainMapSearchBarTextState.textState.value = newValue
        }
        // Update search state
        searchMapSearchBarTextState.textState.value = newValue
    }

    private fun setMapPresets() {
        // Nothing is applied until the datastore has emitted at least once.
        if (this.cachedUserPreferences != null) {
            // MapPresetsTicker/Items
            changeSelectedMapType(this.cachedUserPreferences!!.selectedMapType, false)

            // MapViewWrapper
            this.mapViewWrapper.value?.changeMapCenter(
                centerPoint = GeoCoordinate(this.cachedUserPreferences!!.defaultMapRegion),
                mapMeasure = this.cachedUserPreferences!!.defaultMapRegion.zoom)
            updateAndSyncMapLayers(this.cachedUserPreferences!!.selectedMapLayers, true)
        }
    }

    private fun updateAndSyncMapLayers(userPreferencesSelectedMapLayers: Map<MapLayer, Boolean>,
                                       uiOnlyChange: Boolean) {
        // Layers missing from the stored map count as off.
        layers.forEach { mapLayer: MapLayer ->
            val layerState = userPreferencesSelectedMapLayers[mapLayer] ?: false
            // Only layers whose state differs are changed, so matching layers are left untouched.
            if (this.selectedMapLayers[mapLayer] != layerState) {
                this.changeSelectedMapLayer(mapLayer, newValue = layerState, uiOnlyChange)
            }
        }
    }

    private fun updateUserPreferencesDatastore() {
        viewModelScope.launch(this.dispatcher.io) {
            // updateData rewrites only the map type and layers and keeps every other field from
            // the stored preferences.
            this@MapViewModel.dataStore.updateData { currentPreferences ->
                currentPreferences.copy(
                    selectedMapType = this@MapViewModel.selectedMapType.value,
                    selectedMapLayers = this@MapViewModel.selectedMapLayers.toMap(),
                )
            }
        }
    }

    private fun collectUserPreferencesFlowFromDatastore() {
        viewModelScope.launch(this.dispatcher.io) {
            // Every datastore emission re-applies the presets, including recentering the map; a
            // newer emission cancels unfinished handling of the previous one.
            this@MapViewModel.dataStore.data.collectLatest { userPreferences ->
                this@MapViewModel.cachedUserPreferences = userPreferences
                setMapPresets()
            }
        }
    }

    private fun newCountDownTimer(countDownInMillis: Long?, onFinishedListener: () -> Unit): CountDownTimer {
        // A null length becomes 0 ms, so the timer finishes as soon as it starts.
        val millisInFuture = countDownInMillis ?: 0L
        // The tick interval equals the total length, so onTick does nothing useful and the timer
        // only matters for onFinish.
        return object : CountDownTimer(millisInFuture, millisInFuture) {
            override fun onTick(millisUntilFinished: Long) = Unit

            /**
             * The listener runs first, then the current timer field is restarted, so refreshes
             * repeat until stopAutoRefreshTimer runs.
             */
            override fun onFinish() {
                onFinishedListener()
                // Restart so the refresh repeats
                this@MapViewModel.startAutoRefreshTimer()
            }
        }
    }

    private fun initializeAutoRefreshTimer(newCountDownInMillis: Long? = RefreshInterval.FIVE_MINUTE.timeInMilliseconds) {
        // Cancel the old timer first so its onFinish can't fire and run a second refresh cycle
        // next to the new one.
        stopAutoRefreshTimer()
        this.autoRefreshTimer = newCountDownTimer(newCountDownInMillis) {
            // The timer keeps cycling without a profile, but data is refreshed only once one is
            // set.
            if (this.algoProfile != null) {
                refreshData()
            }
        }
        startAutoRefreshTimer()
    }

    private fun startAutoRefreshTimer() {
        // This starts whatever timer is stored now, not necessarily the one whose onFinish called
        // it.
        this.autoRefreshTimer?.start()
    }
    private fun stopAutoRefreshTimer() {
        this.autoRefreshTimer?.cancel()
        // Clearing the field makes later startAutoRefreshTimer calls no-ops, so a callback that is
        // already finishing can't restart refreshes.
        this.autoRefreshTimer = null
    }

    /**
     * Only layers that are switched on are refreshed.
     */
    fun refreshData() {
        this.selectedMapLayers.forEach { mapLayer ->
            if (mapLayer.value) {
                dataLayerRefresh(mapLayer.key)
            }
        }
        // Data Ticker Data
        refreshNWSTickerData()
        refreshAldotAlertTickerData()
    }

    fun performInitialDataLoad() {
        if (this.getMapSetupComplete().value.peekContent() && this.algoProfile != null) {
            refreshData()
            // Begin Data Ticker Refreshes
            refreshNWSTickerData()
            refreshAldotAlertTickerData()
            // Start the auto refresh timer
            initializeAutoRefreshTimer(cachedUserPreferences?.refreshInterval?.timeInMilliseconds
                ?: RefreshInterval.FIVE_MINUTE.timeInMilliseconds)
        }
    }

    private fun initializeSetup(mapViewWrapper: MapViewWrapper) {
        // Only the first wrapper is kept, so the initial scene is loaded once and later calls are
        // ignored.
        if (this.mapViewWrapper.value == null) {
            this.mapViewWrapper.value = mapViewWrapper

            loadInitialMapScene()
        }
    }

    /**
     * Preferences are collected only after the NORMAL_DAY scene loads without error, so a failed
     * load leaves the presets unapplied.
     */
    private fun loadInitialMapScene() {
        // Wrapper
        this.mapViewWrapper.value?.moveWaterMark()
        this.mapViewWrapper.value?.addDefaultMapFeatures()
        // Load initial scene
        mapViewWrapper.value?.mapView?.mapScene?.loadScene(MapScheme.NORMAL_DAY) { error ->
            if (error == null) {
                // Collect the data from the Datastore
                collectUserPreferencesFlowFromDatastore()
            }
        }
    }

    /**
     * The scheme and traffic flag come from the current selections, and every cached map object is
     * added to the new map view again.
     */
    private fun loadInitialMapSceneDueToRecreation(context: Context) {
        mapViewWrapper.value?.reloadPreviousMapScene(mapScheme = this.selectedMapType.value.mapScheme(context),
            trafficEnabled = this.selectedMapLayers[MapLayer.TrafficSpeeds] ?: false) { error ->
            if (error == null) {
                // Restore the cached data to the map
                this.cachedMapScreenData.forEach { mapScreenData ->
                    mapScreenData.value.forEach { eachMapScreenData ->
                        eachMapScreenData.localGeoJsonTypeToHEREMapObject?.addToMap(mapViewWrapper.value?.mapView)
                    }
                }
                // A selected item takes precedence over the default region when choosing where to
                // center.
                if (this.selectedPolyItem != null) {
                    zoomToMapObject(this.selectedPolyItem!!)
                } else {
                    mapViewWrapper.value?.changeMapCenter(
                        centerPoint = GeoCoordinate(this.cachedUserPreferences!!.defaultMapRegion),
                        mapMeasure = this.cachedUserPreferences!!.defaultMapRegion.zoom
                    )
                }
            }
        }
    }

}
