package edu.ua.caps.algoTraffic.screens.algocontent.tripplanner

import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteScreenRouteViewBundle
import edu.ua.caps.algoTraffic.screens.algocontent.tripplanner.models.RouteScreenViewBundle

/**
 * Select a particular route and focus it
 * @param routeBundle to select
 */
internal fun TripPlannerViewModel.selectRouteBundle(routeBundle: RouteScreenViewBundle<RouteScreenRouteViewBundle>) {
    selectedRouteItem = routeBundle // update flag
    var lastSelectedRouteItem = selectedRouteItem
    // Styling is skipped when the selected bundle has no map object.
    lastSelectedRouteItem?.localGeoJsonTypeToHEREMapObject?.applySelectedStyle() // style new item

    // Render Traffic Bundle If Any on new selection
    routeBundle.routeScreenObject?.trafficEventBundle?.let {
        drawTrafficEventsOnMap(it)
    }

    // The position of the clicked route in the cached route data
    val clickedItemPosition = cachedRouteViewData?.indexOf(routeBundle)
    // indexOf gives -1 when the bundle is not cached and null when nothing is cached; both are
    // passed on.
    updateRouteGroupStateWithNewlySelectedRoute(clickedItemPosition)
}
