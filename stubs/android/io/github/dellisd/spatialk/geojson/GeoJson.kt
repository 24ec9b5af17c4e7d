/*
 * STAND-IN for the spatial-k GeoJSON library (io.github.dellisd.spatialk:geojson), which no registry
 * serves. Only the members the app calls; parsing hands on to kotlinx-serialization-json.
 */
package io.github.dellisd.spatialk.geojson

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A GeoJSON position: [longitude, latitude, altitude?]. */
data class Position(val longitude: Double, val latitude: Double, val altitude: Double? = null)

sealed class Geometry {
    companion object {
        /** Reads a GeoJSON geometry object; an unknown type throws [IllegalArgumentException]. */
        fun fromJson(json: JsonObject): Geometry {
            // This stub reads only type, coordinates and geometries and drops any bbox member,
            // which spatial-k keeps in the geometry's bbox property; the same holds for Feature
            // below.
            val coordinates = json["coordinates"]
            return when (val type = json["type"]?.jsonPrimitive?.content) {
                "Point" -> Point(position(coordinates!!))
                "LineString" -> LineString(positions(coordinates!!))
                "MultiLineString" -> MultiLineString(coordinates!!.jsonArray.map(::positions))
                "Polygon" -> Polygon(coordinates!!.jsonArray.map(::positions))
                "MultiPolygon" -> MultiPolygon(coordinates!!.jsonArray.map { it.jsonArray.map(::positions) })
                "GeometryCollection" -> GeometryCollection(json["geometries"]!!.jsonArray.map { fromJson(it.jsonObject) })
                else -> throw IllegalArgumentException("Unknown geometry type $type")
            }
        }

        private fun position(json: JsonElement): Position {
            val values = json.jsonArray.map { it.jsonPrimitive.double }
            return Position(values[0], values[1], values.getOrNull(2))
        }

        private fun positions(json: JsonElement): List<Position> = json.jsonArray.map(::position)
    }
}

data class Point(val coordinates: Position) : Geometry()
data class LineString(val coordinates: List<Position>) : Geometry()
data class MultiLineString(val coordinates: List<List<Position>>) : Geometry()
data class Polygon(val coordinates: List<List<Position>>) : Geometry()
data class MultiPolygon(val coordinates: List<List<List<Position>>>) : Geometry()
data class GeometryCollection(val geometries: List<Geometry>) : Geometry()

/** A GeoJSON feature; its properties stay JSON elements for the caller to decode. */
data class Feature(
    val geometry: Geometry?,
    val properties: Map<String, JsonElement> = emptyMap(),
    val id: String? = null
) {
    companion object {
        fun fromJson(json: String): Feature = fromJson(Json.parseToJsonElement(json).jsonObject)

        internal fun fromJson(json: JsonObject): Feature {
            require(json["type"]?.jsonPrimitive?.content == "Feature") { "Not a GeoJSON Feature" }
            val geometry = json["geometry"]?.takeIf { it != JsonNull }?.let { Geometry.fromJson(it.jsonObject) }
            val properties = json["properties"]?.takeIf { it != JsonNull }?.jsonObject ?: JsonObject(emptyMap())
            return Feature(geometry, properties, json["id"]?.takeIf { it != JsonNull }?.jsonPrimitive?.content)
        }
    }
}

/** A GeoJSON feature collection, iterable as its features. */
data class FeatureCollection(val features: List<Feature> = emptyList()) : Collection<Feature> by features {
    companion object {
        fun fromJson(json: String): FeatureCollection {
            val root = Json.parseToJsonElement(json).jsonObject
            require(root["type"]?.jsonPrimitive?.content == "FeatureCollection") { "Not a GeoJSON FeatureCollection" }
            return FeatureCollection(root["features"]!!.jsonArray.map { Feature.fromJson(it.jsonObject) })
        }
    }
}
