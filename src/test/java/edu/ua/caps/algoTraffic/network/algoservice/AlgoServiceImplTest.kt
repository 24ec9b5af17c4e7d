package edu.ua.caps.algoTraffic.network.algoservice

import edu.ua.caps.algoTraffic.models.location.ATCoordinate
import edu.ua.caps.algoTraffic.models.route.ATRouteRequest
import edu.ua.caps.algoTraffic.models.route.enums.ATRoutingUnitType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATEventType
import edu.ua.caps.algoTraffic.models.traffic.enums.ATRegion
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import stubs.StandIns

/** AlgoServiceImpl, as AlgoService.create() builds it, against the traffic data API stand-in. */
class AlgoServiceImplTest {
    companion object {
        private const val TOKEN = "token-of-demo"
        private lateinit var service: AlgoService

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            StandIns.start()
            val issued = StandIns.tokenOwner
            StandIns.tokenOwner = { if (it == TOKEN) "demo" else issued(it) }
            service = AlgoService.create()
        }
    }

    @Test
    fun listsLayersOneByIdAndTheProfile() = runBlocking {
        // Without a token, only the public camera 107 is listed for Southwest.
        val publicCameras = service.getCameras(region = listOf(ATRegion.Southwest))
        assertEquals(listOf(107L), publicCameras.body?.map { it.id })
        val allCameras = service.getCameras(accessToken = TOKEN, region = listOf(ATRegion.Southwest), take = 1)
        // take = 1 limits the body to one camera, while totalCount still reports the 2 that match.
        assertEquals("2", allCameras.totalCount)
        assertEquals(1, allCameras.body?.size)

        assertEquals(1, service.getTrafficEventsLayer(type = listOf(ATEventType.Crash)).body?.size)
        assertEquals("NWS Birmingham AL", service.getWeatherAlertById(id = "nws-alert-1").body?.sender)
        assertEquals(listOf("MediaStreamAccess"), service.getUserProfile(TOKEN)?.privileges)
    }

    @Test
    fun headKeepsAnUnchangedResponseAndGetsAChangedOne() = runBlocking {
        val first = service.getCameras(accessToken = TOKEN, region = listOf(ATRegion.North))
        // Passing the previous response with an unchanged checksum returns that same instance.
        assertSame(first, service.getCameras(first, TOKEN, region = listOf(ATRegion.North)))
        // A different region changes the checksum, so a new body is fetched.
        val other = service.getCameras(first, TOKEN, region = listOf(ATRegion.EastCentral))
        assertNotEquals(first.checksum, other.checksum)
        assertEquals(listOf(103L, 104L), other.body?.map { it.id })
    }

    @Test
    fun postsRoutesAndFetchesTheirEventsAndCameras() = runBlocking {
        val birminghamToMontgomery = ATRouteRequest(ATCoordinate(33.52, -86.81), ATCoordinate(32.37, -86.30), ATRoutingUnitType.Imperial)
        val routes = service.postRoutes(birminghamToMontgomery)?.body!!
        // The route id sits in the first route's "data" property and is used for the two route
        // lookups below.
        val id = routes.first().properties["data"]!!.jsonObject["id"]!!.jsonPrimitive.content
        assertEquals(2, routes.size)
        assertTrue(service.getRoutesTrafficEventsLayer(id = id).body!!.any {
            it.properties["data"]!!.jsonObject["id"]!!.jsonPrimitive.content == "5001"
        })
        // With the token, the route's cameras are 103, 104 and 106, in that order.
        assertEquals(listOf(103L, 104L, 106L), service.getRoutesCameras(accessToken = TOKEN, id = id).body?.map { it.id })
    }

    @Test
    fun refusesATokenNotIssuedAndAnUnknownId() = runBlocking {
        assertEquals(HttpStatusCode.Unauthorized, service.getCameras(accessToken = "not-issued").responseStatusCode)
        assertNull(service.getUserProfile("not-issued"))
        assertEquals(HttpStatusCode.NotFound, service.getWeatherAlertById(id = "no-such-alert").responseStatusCode)
    }
}
