/*
 * Picks the view model call that reloads data for one map layer and runs it from a coroutine.
 * Layers with no branch do nothing.
 */
package edu.ua.caps.algoTraffic.screens.algocontent.map

import edu.ua.caps.algoTraffic.models.local.MapLayer

class DataLayerRefresh(
    private val layer: MapLayer,
    private val model: MapViewModel
) {

    suspend operator fun invoke() {
        when (layer) {
            MapLayer.Crash -> model.getCrashes()
            MapLayer.Incident -> model.getIncidents()
            MapLayer.RoadConditions -> model.getRoadConditions()
            MapLayer.NWS -> model.getNWS()
            MapLayer.Roadwork -> model.getRoadWork()
            MapLayer.MessageSign -> model.getMessageSigns()
            MapLayer.RegionalEvent -> model.getRegionalEvents()
            MapLayer.Camera -> model.getCamerasLayer()
            MapLayer.Facility -> model.getStateFacilities()
            // Traffic speeds have no fetch: the map wrapper shows traffic and a legend item is
            // added. A null wrapper skips only showTraffic. Any exception ends the branch
            // silently, so a throw from showTraffic also skips the legend.
            MapLayer.TrafficSpeeds -> try {
                model.mapViewWrapper.value?.showTraffic()
                model.addLegendItem(MapLayer.TrafficSpeeds)
            } catch (e: Exception) { }
            MapLayer.StateTravelerInformationSystems -> model.getOther511Systems()
            MapLayer.Ferry -> model.getFerries()
            else -> {}
        }
    }
}
