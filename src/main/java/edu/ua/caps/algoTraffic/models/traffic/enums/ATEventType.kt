/*
 * Classifies traffic events and links five of them to map layers, which also supply their marker
 * images. mapToMapLayer and markerImage switch over the same five types, and Facility and Unknown
 * get null from both. The companion gathers the marker images of every type into one list.
 */
package edu.ua.caps.algoTraffic.models.traffic.enums

import edu.ua.caps.algoTraffic.models.local.MapLayer

enum class ATEventType {
    Roadwork,
    RegionalEvent,
    Crash,
    Incident,
    RoadCondition,
    Facility,
    Unknown;

    /**
     * RoadCondition maps to the plural RoadConditions layer; each other listed type maps to the
     * layer of the same name.
     */
    fun mapToMapLayer(): MapLayer? {
        var layer: MapLayer? = null

        when (this) {
            ATEventType.Roadwork -> {
                layer = MapLayer.Roadwork
            }

            ATEventType.RegionalEvent -> {
                layer = MapLayer.RegionalEvent
            }

            ATEventType.Crash -> {
                layer = MapLayer.Crash
            }

            ATEventType.Incident -> {
                layer = MapLayer.Incident
            }

            ATEventType.RoadCondition -> {
                layer = MapLayer.RoadConditions
            }

            else -> {layer = null}
        }

        return layer
    }

    /**
     * Asks the named layer directly instead of calling mapToMapLayer, so the two switches must be
     * kept in step by hand when a type is added.
     */
    fun markerImage(): Int? {
        var image: Int? = null

        when (this) {
            ATEventType.Roadwork -> {
                image = MapLayer.Roadwork.markerImage()
            }

            ATEventType.RegionalEvent -> {
                image = MapLayer.RegionalEvent.markerImage()
            }

            ATEventType.Crash -> {
                image = MapLayer.Crash.markerImage()
            }

            ATEventType.Incident -> {
                image = MapLayer.Incident.markerImage()
            }

            ATEventType.RoadCondition -> {
                image = MapLayer.RoadConditions.markerImage()
            }

            else -> {}
        }

        return image
    }

    companion object {
        /**
         * Rebuilt on each read by walking all constants in declaration order and skipping those
         * without an image, so Facility and Unknown add nothing; entries are not deduplicated.
         */
        val listOfAllHereMapMarkerResourcesForEventType: List<Int>
            get() {
                val list: MutableList<Int> = mutableListOf()

                enumValues<ATEventType>().forEach { type ->
                    type.markerImage()?.let { image -> list.add(image) }
                }

                return list
            }
    }
}
