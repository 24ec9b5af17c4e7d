/*
 * STAND-IN: the traffic data API that network/serviceroutes/ServiceRoutes names (BASE_URL/v3/...), which can't be
 * had here. A small working replacement on the JDK's HTTPS server: it answers every route AlgoServiceImpl calls from
 * the records in stubs/servers/algoapi-data.json, applies the query filters and skip/take, answers HEAD and GET with
 * the x-checksum (SHA-256 of the body) and x-total-count headers, sends GeoJSON or JSON by the Accept header,
 * computes POST Routes from the request's origin and destination, checks Bearer tokens with tokenOwner, and serves
 * the camera images and HLS files its records name (generated, under /media/). No answer is canned.
 */
package stubs.algoapi

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.SSLContext
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * @param tokenOwner maps an access token to the signed-in user's name (preferred_username), null when the token
 * was not issued.
 */
class AlgoApiStandIn(private val tokenOwner: (String) -> String?) {
    private val dataFile = File("stubs/servers/algoapi-data.json")
    private var dataModified = -1L
    private lateinit var data: JsonObject
    private lateinit var server: HttpsServer
    private val gson = GsonBuilder().serializeNulls().create()

    val baseUrl: String get() = "https://localhost:${server.address.port}"

    fun start(sslContext: SSLContext): AlgoApiStandIn {
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.executor = Executors.newCachedThreadPool { Thread(it, "algoapi-stand-in").apply { isDaemon = true } }
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private class Reply(val status: Int, val body: ByteArray? = null, val type: String = "application/json", val count: Int? = null)
    private class Refused(val status: Int) : Exception()
    private class LatLon(val lat: Double, val lon: Double)
    private class Query(raw: String?) {
        val values: Map<String, List<String>> = (raw ?: "").split('&').filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split('=', limit = 2) + "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }.groupBy({ it.first }, { it.second })
        fun all(name: String) = values[name].orEmpty()
        fun first(name: String) = values[name]?.firstOrNull()
        fun double(name: String) = first(name)?.toDoubleOrNull()
        fun int(name: String) = first(name)?.toIntOrNull()
    }

    private fun respond(exchange: HttpExchange) {
        val reply = try {
            answer(exchange)
        } catch (refused: Refused) {
            Reply(refused.status)
        } catch (e: Exception) {
            Reply(400, gson.toJson(JsonObject().apply { addProperty("error", e.toString()) }).toByteArray())
        }
        val headers = exchange.responseHeaders
        headers.add("Content-Type", reply.type)
        reply.body?.let { headers.add(CHECKSUM, MessageDigest.getInstance("SHA-256").digest(it).joinToString("") { b -> "%02x".format(b) }) }
        reply.count?.let { headers.add(TOTAL_COUNT, it.toString()) }
        if (reply.body == null || exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(reply.status, -1)
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
            exchange.responseBody.write(reply.body)
        }
    }

    private fun answer(exchange: HttpExchange): Reply {
        reloadIfChanged()
        val path = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        if (path.size == 2 && path[0] == "media") return media(path[1])
        if (path.firstOrNull() != "v3" || path.size < 2) throw Refused(404)
        val q = Query(exchange.requestURI.rawQuery)
        val geo = exchange.requestHeaders.getFirst("Accept")?.contains("geo+json") == true
        val user = exchange.requestHeaders.getFirst("Authorization")?.let { header ->
            header.removePrefix("Bearer ").takeIf { header.startsWith("Bearer ") }?.let(tokenOwner) ?: throw Refused(401)
        }
        val (resource, id, sub, layer) = path.drop(1) + List(3) { "" }
        if (exchange.requestMethod == "POST") {
            if (resource == "Routes" && id.isEmpty()) return routes(JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject)
            throw Refused(404)
        }
        val cameras = records("cameras").filter { user != null || it.str("accessLevel") == "Public" }
        return when (resource) {
            "AleaAlerts", "AldotMessages", "Datasources" -> page(select(records(resource.replaceFirstChar { it.lowercase() }), q), q, false)
            "Cameras" -> if (id in setOf("", "Layer")) page(select(cameras, q), q, id == "Layer", ::cameraFeature) else throw Refused(404)
            "TrafficEvents" -> if (id.isEmpty()) page(select(records("trafficEvents"), q), q, geo) else {
                val event = records("trafficEvents").find { it.str("id") == id } ?: throw Refused(404)
                val near = cameras.filter { camera -> miles(pointOf(camera), pointOf(event)) <= (q.double("radius") ?: nearbyMiles()) }
                nearby(sub, layer, event.str("title"), near, q)
            }
            "Ferries" -> page(records("ferries"), q, geo)
            "Locations" -> {
                val words = q.first("query").orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
                val reference = LatLon(q.double("referenceLatitude") ?: 0.0, q.double("referenceLongitude") ?: 0.0)
                page(records("locations").filter { r -> words.all { r.str("label").orEmpty().lowercase().contains(it) } }
                    .sortedBy { miles(pointOf(it), reference) }, q, geo)
            }
            "MessageSigns" -> page(select(records("messageSigns"), q), q, geo)
            "Facilities" -> page(select(records("facilities"), q), q, geo)
            "TravelerInformationSystems" -> page(records("travelerInformationSystems"), q, geo)
            "WeatherAlerts" -> when (id) {
                "Active" -> page(select(activeAlerts(), q), q, false)
                "Layer" -> page(select(activeAlerts(), q), q, true, ::alertFeature)
                else -> {
                    val alert = records("weatherAlerts").find { it.str("id") == id } ?: throw Refused(404)
                    if (sub.isEmpty()) json(alert, 1) else {
                        val zones = alert.arr("affectedAreas").mapNotNull { area -> zone(area.asJsonObject.str("id")) }
                        nearby(sub, layer, alert.str("headline"), cameras.filter { c -> zones.any { inside(pointOf(c), it) } }, q)
                    }
                }
            }
            "Zones" -> {
                val zone = zone(id) ?: throw Refused(404)
                nearby(sub, layer, zone.str("name"), cameras.filter { inside(pointOf(it), zone) }, q)
            }
            "Routes" -> {
                val route = route(id) ?: throw Refused(404)
                val line = route.first
                when (sub) {
                    "" -> json(collection(listOf(routeFeature(route))), 1)
                    "TrafficEvents" -> page(records("trafficEvents").filter { nearLine(pointOf(it), line) }, q, geo)
                    else -> nearby(sub, layer, "Route", cameras.filter { nearLine(pointOf(it), line) }, q)
                }
            }
            "Users" -> if (id == "Profiles") json(data.getAsJsonObject("users").get(user ?: throw Refused(401)) ?: throw Refused(404), 1) else throw Refused(404)
            else -> throw Refused(404)
        }
    }

    /** Cameras, camera layer or video board of the cameras near a traffic event, weather alert, zone or route. */
    private fun nearby(sub: String, layer: String, name: String?, cameras: List<JsonObject>, q: Query): Reply = when {
        sub == "Cameras" && layer.isEmpty() -> page(cameras, q, false)
        sub == "Cameras" && layer == "Layer" -> page(cameras, q, true, ::cameraFeature)
        sub == "Videoboard" && layer.isEmpty() -> json(videoboard(name, cameras), 1)
        else -> throw Refused(404)
    }

    /** The records' query filters, each applied only when the client sends it. */
    private fun select(records: List<JsonObject>, q: Query): List<JsonObject> = records.filter { r ->
        val location = locationOf(r)
        val areas = r.arr("affectedAreas").map { it.asJsonObject }
        val point = q.double("latitude")?.let { lat -> q.double("longitude")?.let { LatLon(lat, it) } }
        q.all("search").all { s -> texts(r).any { it.contains(s, ignoreCase = true) } } &&
            oneOf(q, "type", listOf(r.str("type"))) &&
            (q.all("region").contains("ALDOT") || oneOf(q, "region", listOf(r.str("responsibleRegion") ?: r.str("region")))) &&
            oneOf(q, "severity", listOf(r.str("severity"))) &&
            oneOf(q, "group", listOf(r.obj("category")?.str("group"))) &&
            oneOf(q, "area", areas.map { it.str("area") }) &&
            oneOf(q, "zone", areas.map { it.str("id") }) &&
            oneOf(q, "city", listOf(location?.str("city"))) &&
            oneOf(q, "county", listOf(location?.str("county"))) &&
            q.all("place").all { p -> listOf("routeDesignator", "displayRouteDesignator", "crossStreet", "displayCrossStreet").any { location?.str(it)?.contains(p, true) == true } } &&
            q.all("name").all { r.str("name")?.contains(it, true) == true } &&
            (q.first("showExpired") == "true" || r.str("end")?.let { Instant.parse(it).isAfter(Instant.now()) } != false) &&
            (point == null || if (areas.isEmpty()) miles(pointOf(r), point) <= (q.double("radius") ?: 25.0)
                else areas.mapNotNull { zone(it.str("id")) }.any { inside(point, it) })
    }

    private fun oneOf(q: Query, name: String, values: List<String?>) =
        q.all(name).isEmpty() || q.all(name).any { wanted -> values.any { it.equals(wanted, ignoreCase = true) } }

    private fun activeAlerts() = records("weatherAlerts").filter { Instant.parse(it.str("expiration")).isAfter(Instant.now()) }

    /** One page (skip/take) of records as a JSON array, or as a GeoJSON FeatureCollection, with the total count. */
    private fun page(records: List<JsonObject>, q: Query, geo: Boolean, feature: (JsonObject) -> JsonObject = ::dataFeature): Reply {
        // A skip past the end gives an empty page; the x-total-count header still carries the size
        // of the whole filtered list, not of the page.
        val page = records.drop(q.int("skip") ?: 0).let { rest -> q.int("take")?.let { rest.take(it) } ?: rest }
        return if (geo) json(collection(page.map(feature)), records.size, "application/geo+json")
        else json(JsonArray().apply { page.forEach(::add) }, records.size)
    }

    private fun json(element: JsonElement, count: Int, type: String = "application/json") =
        Reply(200, gson.toJson(element).replace("\"media/", "\"$baseUrl/media/").toByteArray(), type, count)

    private fun dataFeature(record: JsonObject) = feature(pointOf(record)?.let(::point), JsonObject().apply { add("data", record) })

    /** A camera on a camera layer: its place, with the video board of that one camera as the feature's data. */
    private fun cameraFeature(camera: JsonObject) = dataFeature(camera).apply {
        val place = camera.obj("location")
        getAsJsonObject("properties").add("data", videoboard("${place?.str("displayRouteDesignator")} at ${place?.str("displayCrossStreet")}", listOf(camera)))
    }

    /** A weather alert on the layer: its zones' outlines, with the collated alert's fields as properties. */
    private fun alertFeature(alert: JsonObject): JsonObject {
        val polygons = alert.arr("affectedAreas").mapNotNull { zone(it.asJsonObject.str("id"))?.get("polygon") }
        val geometry = JsonObject().apply {
            addProperty("type", if (polygons.size == 1) "Polygon" else "MultiPolygon")
            add("coordinates", JsonArray().apply {
                if (polygons.size == 1) add(polygons[0]) else polygons.forEach { add(JsonArray().apply { add(it) }) }
            })
        }
        return feature(geometry, JsonObject().apply {
            add("id", alert.get("id"))
            add("alerts", JsonArray().apply { add(alert.get("id")) })
            listOf("name", "orderOfPrecedence", "zIndex", "category").forEach { add(it, alert.get(it)) }
            add("areas", alert.get("affectedAreas"))
            addProperty("type", "alert")
        })
    }

    private fun feature(geometry: JsonElement?, properties: JsonObject) = JsonObject().apply {
        addProperty("type", "Feature")
        add("geometry", geometry ?: JsonNull.INSTANCE)
        add("properties", properties)
    }

    private fun collection(features: List<JsonObject>) = JsonObject().apply {
        addProperty("type", "FeatureCollection")
        add("features", JsonArray().apply { features.forEach(::add) })
    }

    private fun point(p: LatLon) = JsonObject().apply {
        addProperty("type", "Point")
        add("coordinates", JsonArray().apply { add(p.lon); add(p.lat) })
    }

    /** A video board paging the given cameras, laid out by the data file's "videoboard" settings. */
    private fun videoboard(name: String?, cameras: List<JsonObject>): JsonObject {
        val settings = data.getAsJsonObject("videoboard")
        val perPage = settings.get("camerasPerPage").asInt
        return JsonObject().apply {
            addProperty("id", abs((name + cameras.map { it.str("id") }).hashCode()))
            addProperty("name", name)
            add("pages", JsonArray().apply {
                cameras.chunked(perPage).forEachIndexed { page, chunk ->
                    add(JsonObject().apply {
                        addProperty("id", page + 1)
                        addProperty("rowCount", settings.get("rowCount").asInt)
                        addProperty("columnCount", settings.get("columnCount").asInt)
                        addProperty("placement", page)
                        add("items", JsonArray().apply {
                            chunk.forEachIndexed { i, camera ->
                                add(JsonObject().apply { addProperty("id", page * perPage + i + 1); addProperty("placement", i); add("camera", camera) })
                            }
                        })
                    })
                }
            })
            addProperty("pageOnSeconds", settings.get("pageOnSeconds").asInt)
        }
    }

    // ---- Routes: the id carries how the route was computed, so any route can be answered again from its id.

    private fun routes(request: JsonObject): Reply {
        val ends = listOf("origin", "destination").map { end ->
            request.obj(end)?.let { LatLon(it.get("latitude").asDouble, it.get("longitude").asDouble) } ?: throw Refused(400)
        }
        // Both variants are always returned, and each id keeps its ends rounded to five decimals
        // with Locale.ROOT, so a dot is the decimal sign. For example, an origin at 32.36681,
        // -86.29994 becomes 0_32.36681_-86.29994_ followed by the destination. A later GET of that
        // id rebuilds the route from the rounded numbers, not from the request.
        val ids = (0..1).map { variant ->
            listOf(variant.toString()) + ends.flatMap { listOf(it.lat, it.lon) }.map { "%.5f".format(Locale.ROOT, it) }
        }.map { it.joinToString("_") }
        return json(collection(ids.map { routeFeature(route(it)!!) }), ids.size, "application/geo+json")
    }

    /** The line and ATRoute of a route id (variant_originLat_originLon_destinationLat_destinationLon), null if malformed. */
    private fun route(id: String): Pair<List<LatLon>, JsonObject>? {
        val parts = id.split('_')
        val numbers = parts.drop(1).mapNotNull { it.toDoubleOrNull() }
        if (parts.size != 5 || numbers.size != 4 || parts[0] !in setOf("0", "1")) return null
        val (from, to) = LatLon(numbers[0], numbers[1]) to LatLon(numbers[2], numbers[3])
        // Variant 0 goes straight; variant 1 bends through a point set off to the side by a fifth of the distance.
        val corners = if (parts[0] == "0") listOf(from, to) else listOf(from,
            LatLon((from.lat + to.lat) / 2 - (to.lon - from.lon) / 5, (from.lon + to.lon) / 2 + (to.lat - from.lat) / 5), to)
        // Each leg is split into 8 equal steps in latitude and longitude, and the destination is
        // added at the end. So variant 0 yields 9 points and variant 1 yields 17. The line ignores
        // roads, and the route's length, events and cameras come from this drawn line alone.
        val line = corners.zipWithNext().flatMap { (a, b) -> (0 until 8).map { LatLon(a.lat + (b.lat - a.lat) * it / 8, a.lon + (b.lon - a.lon) * it / 8) } } + to
        val length = line.zipWithNext().sumOf { (a, b) -> miles(a, b) }
        val departure = Instant.now().truncatedTo(ChronoUnit.MINUTES)
        val coordinate = { p: LatLon -> JsonObject().apply { addProperty("latitude", p.lat); addProperty("longitude", p.lon) } }
        val action = { type: String, instruction: String -> JsonObject().apply { addProperty("type", type); addProperty("instruction", instruction) } }
        val ids = { kind: String -> JsonArray().apply { records(kind).filter { nearLine(pointOf(it), line) }.forEach { add(it.get("id")) } } }
        return line to JsonObject().apply {
            addProperty("id", id)
            add("sections", JsonArray().apply {
                add(JsonObject().apply {
                    add("actions", JsonArray().apply { add(action("Depart", "Depart toward the destination")); add(action("Arrive", "Arrive at the destination")) })
                    add("origin", coordinate(from))
                    add("destination", coordinate(to))
                    addProperty("departureTime", departure.toString())
                    // Travel time here is a fixed 50 miles per hour over the drawn line, with no
                    // traffic or road speeds. For example, a 25-mile line arrives 1800 seconds
                    // after the departure, which is rounded down to the minute.
                    addProperty("arrivalTime", departure.plusSeconds((length / 50 * 3600).toLong()).toString())
                    addProperty("transportMode", "Car")
                })
            })
            add("events", ids("trafficEvents"))
            add("cameras", ids("cameras"))
        }
    }

    private fun routeFeature(route: Pair<List<LatLon>, JsonObject>) = feature(
        JsonObject().apply {
            addProperty("type", "LineString")
            add("coordinates", JsonArray().apply { route.first.forEach { add(JsonArray().apply { add(it.lon); add(it.lat) }) } })
        },
        JsonObject().apply { addProperty("featureType", "Route"); addProperty("mapLayer", "Route"); add("data", route.second) },
    )

    // ---- Camera images and HLS video named by the records (media/...), made on request.

    private fun media(name: String): Reply {
        val stem = name.substringBeforeLast('.')
        // A media name is served only while the data file's text holds "media/ followed by its
        // stem and a dot, whatever the extension. The file is read again on every such request.
        if (!dataFile.readText().contains("\"media/$stem.")) throw Refused(404)
        return when (name.substringAfterLast('.')) {
            "png" -> {
                // Every camera image here is the same 64 by 36 size and is filled with a single
                // colour taken from the stem's hash. So a name always gives the same picture and
                // never a real view.
                val image = BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB)
                val graphics = image.createGraphics()
                graphics.color = java.awt.Color(stem.hashCode() or 0x404040)
                graphics.fillRect(0, 0, 64, 36)
                graphics.dispose()
                Reply(200, ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray(), "image/png")
            }
            "m3u8" -> Reply(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n$stem.ts\n#EXT-X-ENDLIST\n".toByteArray(), "application/vnd.apple.mpegurl")
            // MPEG-TS null packets: a valid, empty stream segment.
            "ts" -> Reply(200, ByteArray(188 * 8) { if (it % 188 == 0) 0x47 else if (it % 188 == 1) 0x1F else -1 }, "video/mp2t")
            else -> throw Refused(404)
        }
    }

    // ---- Data and geometry helpers.

    @Synchronized
    private fun reloadIfChanged() {
        if (dataFile.lastModified() != dataModified) {
            data = JsonParser.parseString(dataFile.readText()).asJsonObject
            dataModified = dataFile.lastModified()
        }
    }

    private fun records(kind: String) = data.getAsJsonArray(kind).map { it.asJsonObject }

    private fun zone(id: String?) = records("zones").find { it.str("id") == id }

    private fun nearbyMiles() = data.getAsJsonObject("videoboard").get("nearbyMiles").asDouble

    private fun JsonObject.str(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.obj(name: String) = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    private fun JsonObject.arr(name: String) = get(name)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    private fun texts(e: JsonElement): List<String> = when {
        e.isJsonObject -> e.asJsonObject.entrySet().flatMap { texts(it.value) }
        e.isJsonArray -> e.asJsonArray.flatMap { texts(it) }
        e.isJsonPrimitive && e.asJsonPrimitive.isString -> listOf(e.asString)
        else -> emptyList()
    }

    private fun locationOf(r: JsonObject) = r.obj("location") ?: r.obj("startLocation") ?: r.arr("locations").firstOrNull()?.asJsonObject

    private fun pointOf(r: JsonObject) = locationOf(r)?.let { LatLon(it.get("latitude").asDouble, it.get("longitude").asDouble) }

    private fun miles(a: LatLon?, b: LatLon?): Double {
        if (a == null || b == null) return Double.MAX_VALUE
        val h = sin(Math.toRadians(b.lat - a.lat) / 2).pow(2) +
            cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(Math.toRadians(b.lon - a.lon) / 2).pow(2)
        return 2 * 3958.8 * asin(sqrt(h))
    }

    /** Whether p lies within two miles of the line (planar, fine at these distances). */
    private fun nearLine(p: LatLon?, line: List<LatLon>): Boolean = p != null && line.zipWithNext().any { (a, b) ->
        val scale = cos(Math.toRadians(p.lat))
        val (dx, dy) = (b.lon - a.lon) * scale to b.lat - a.lat
        val t = if (dx == 0.0 && dy == 0.0) 0.0 else (((p.lon - a.lon) * scale * dx + (p.lat - a.lat) * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
        miles(p, LatLon(a.lat + t * dy, a.lon + t * dx / scale)) <= 2.0
    }

    /** Ray casting over the zone's polygon ([longitude, latitude] pairs). */
    private fun inside(p: LatLon?, zone: JsonObject): Boolean {
        if (p == null) return false
        val ring = zone.getAsJsonArray("polygon").map { it.asJsonArray.let { c -> LatLon(c[1].asDouble, c[0].asDouble) } }
        return ring.zipWithNext().count { (a, b) ->
            (a.lat > p.lat) != (b.lat > p.lat) && p.lon < a.lon + (p.lat - a.lat) / (b.lat - a.lat) * (b.lon - a.lon)
        } % 2 == 1
    }

    private companion object {
        /** The header names AlgoServiceImpl reads. */
        const val CHECKSUM = "x-checksum"
        const val TOTAL_COUNT = "x-total-count"
    }
}
