/*
 * Stand-in for the app's sign-in (OpenID Connect) server: a plain stand-in, not the real service.
 * Serves the three endpoints AppAuth calls, over HTTPS on this machine (StandIns.start() starts it):
 * /connect/authorize redirects to the redirect URI with a code and the state; /connect/token
 * exchanges a code (checking the PKCE verifier) or a refresh token for tokens and an unsigned
 * id_token (AppAuth does not check signatures); /connect/endsession redirects back. The user who
 * signs in is "demo" unless a login_hint names another.
 */
package stubs.signin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLContext
import org.json.JSONObject

class SignInStandIn {

    /** What a code or a refresh token was issued for. */
    private class Grant(
        val user: String,
        val clientId: String?,
        val redirectUri: String? = null,
        val nonce: String? = null,
        val codeChallenge: String? = null,
        val codeChallengeMethod: String? = null,
    )

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val accessTokens = ConcurrentHashMap<String, String>()

    private lateinit var server: HttpsServer

    /** Replaces https://auth.roadapp.example in the app's endpoints (setting algotraffic.authBaseUrl). */
    val baseUrl: String get() = "https://localhost:${server.address.port}"

    fun start(sslContext: SSLContext): SignInStandIn {
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.createContext("/connect/authorize", ::authorize)
        server.createContext("/connect/token", ::token)
        server.createContext("/connect/endsession", ::endSession)
        server.start()
        return this
    }

    /** The preferred_username the access token was issued to, null if this server never issued it. */
    fun ownerOf(accessToken: String): String? = accessTokens[accessToken]

    private fun authorize(exchange: HttpExchange) {
        val query = params(exchange.requestURI.rawQuery)
        val redirectUri = query["redirect_uri"] ?: return answer(exchange, 400, """{"error":"invalid_request"}""")
        val code = UUID.randomUUID().toString()
        codes[code] = Grant(query["login_hint"] ?: "demo", query["client_id"], redirectUri, query["nonce"],
            query["code_challenge"], query["code_challenge_method"])
        redirect(exchange, redirectUri, "code" to code, "state" to query["state"])
    }

    private fun token(exchange: HttpExchange) {
        val form = params(exchange.requestBody.readBytes().decodeToString())
        val grant = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"].orEmpty())?.takeIf {
                it.redirectUri == form["redirect_uri"] && it.clientId == form["client_id"] &&
                    it.codeChallenge == challengeOf(form["code_verifier"], it.codeChallengeMethod)
            }
            "refresh_token" -> refreshTokens[form["refresh_token"].orEmpty()]?.takeIf { it.clientId == form["client_id"] }
            else -> null
        } ?: return answer(exchange, 400, """{"error":"invalid_grant"}""")
        val refreshToken = form["refresh_token"]
            ?: UUID.randomUUID().toString().also { refreshTokens[it] = Grant(grant.user, grant.clientId) }
        val accessToken = UUID.randomUUID().toString().also { accessTokens[it] = grant.user }
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("iss", baseUrl).put("sub", grant.user).put("aud", grant.clientId)
            .put("exp", now + 3600).put("iat", now).put("nonce", grant.nonce)
            .put("given_name", grant.user.replaceFirstChar { it.uppercase() }).put("middle_name", "Q")
            .put("family_name", "User").put("preferred_username", grant.user)
        val idToken = base64Url("""{"alg":"none"}""".toByteArray()) + "." + base64Url(claims.toString().toByteArray()) + "."
        answer(exchange, 200, JSONObject().put("access_token", accessToken).put("token_type", "Bearer")
            .put("expires_in", 3600).put("refresh_token", refreshToken).put("id_token", idToken).toString())
    }

    private fun endSession(exchange: HttpExchange) {
        val query = params(exchange.requestURI.rawQuery)
        val back = query["post_logout_redirect_uri"] ?: return answer(exchange, 200, "{}")
        redirect(exchange, back, "state" to query["state"])
    }

    private fun challengeOf(verifier: String?, method: String?): String? =
        if (method == "S256") verifier?.let { base64Url(MessageDigest.getInstance("SHA-256").digest(it.toByteArray())) }
        else verifier

    private fun base64Url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun params(encoded: String?): Map<String, String> = encoded.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun redirect(exchange: HttpExchange, to: String, vararg params: Pair<String, String?>) {
        val query = params.filter { it.second != null }.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        exchange.responseHeaders.add("Location", if (query.isEmpty()) to else "$to${if ('?' in to) '&' else '?'}$query")
        exchange.sendResponseHeaders(302, -1)
        exchange.close()
    }

    private fun answer(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
