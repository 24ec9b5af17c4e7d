/*
 * STAND-IN starter: runs the stand-in servers on this machine, once per JVM (class loader), and points the app's
 * settings at them. Tests and runs call StandIns.start() before the app's code first reads ServiceRoutes.
 */
package stubs

import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import stubs.algoapi.AlgoApiStandIn
import stubs.signin.SignInStandIn

object StandIns {
    /**
     * Maps an access token to the signed-in user's name, null when it was not issued; the API stand-in asks it
     * about every Bearer token. The sign-in stand-in (or a test) sets it.
     */
    @Volatile
    var tokenOwner: (String) -> String? = { null }

    private var api: AlgoApiStandIn? = null

    /**
     * Loads stubs/servers/standin.p12 (localhost), makes the JVM trust it, starts the traffic data API and sign-in
     * stand-ins and sets algotraffic.apiBaseUrl and algotraffic.authBaseUrl to them. Later calls do nothing.
     */
    @Synchronized
    fun start() {
        if (api != null) return
        val password = "standin".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            File("stubs/servers/standin.p12").inputStream().use { load(it, password) }
        }
        val sslContext = SSLContext.getInstance("TLS").apply {
            init(
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }.keyManagers,
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }.trustManagers,
                null,
            )
        }
        SSLContext.setDefault(sslContext)
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
        val signIn = SignInStandIn().start(sslContext)
        tokenOwner = signIn::ownerOf
        System.setProperty("algotraffic.authBaseUrl", signIn.baseUrl)
        api = AlgoApiStandIn { tokenOwner(it) }.start(sslContext)
        System.setProperty("algotraffic.apiBaseUrl", api!!.baseUrl)
    }
}
