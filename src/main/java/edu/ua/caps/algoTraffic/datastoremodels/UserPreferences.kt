package edu.ua.caps.algoTraffic.datastoremodels

import edu.ua.caps.algoTraffic.models.local.MapLayer
import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.local.RefreshInterval
import edu.ua.caps.algoTraffic.screens.algocontent.map.models.SelectableMapType
import kotlinx.serialization.Serializable

/**
 * The user's settings, kept with [DataStore]. The defaults are what a first start shows: the
 * intro, the whole state on the default map with every layer on, refreshed every five minutes.
 *
 * @property hasCompletedIntro Whether the intro has been finished once.
 * @property autoRefresh Whether the map's data refreshes by itself.
 * @property refreshInterval How often the map's data refreshes.
 * @property defaultMapRegion Where the map opens.
 * @property selectedMapType The map's chosen type.
 * @property selectedMapLayers Each map layer and whether it is shown.
 */
@Serializable
data class UserPreferences(
    val hasCompletedIntro: Boolean = false,
    val autoRefresh: Boolean = true,
    val refreshInterval: RefreshInterval = RefreshInterval.FIVE_MINUTE,
    val defaultMapRegion: MapRegion = MapRegion.ALABAMA,
    val selectedMapType: SelectableMapType = SelectableMapType.Default,
    val selectedMapLayers: Map<MapLayer, Boolean> = MapLayer.entries.associateWith { true }
)
