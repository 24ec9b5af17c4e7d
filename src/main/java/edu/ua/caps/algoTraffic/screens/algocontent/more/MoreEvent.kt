/*
 * Defines the closed set of user actions on the More screen: the click events carry no data, while
 * each select event carries the chosen value.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.more

import edu.ua.caps.algoTraffic.models.local.MapRegion
import edu.ua.caps.algoTraffic.models.local.RefreshInterval

sealed class MoreEvent {
    // Clicks
    object OnClickDefaultMap: MoreEvent()
    object OnClickRefreshInterval: MoreEvent()

    // Selects
    class OnSelectDefaultMap(val defaultMapRegion: MapRegion): MoreEvent()
    class OnSelectRefreshInterval(val interval: RefreshInterval): MoreEvent()
    class OnSelectAutoRefresh(val toggle: Boolean): MoreEvent()
}
