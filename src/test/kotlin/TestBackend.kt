import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking

/** The backend stand-in that the tests share, on the port that VPNPRO_AUTH_BASE_URL names. */
object TestBackend {
    /**
     * Fails at first use when the stub.port system property is not set.
     */
    val port = System.getProperty("stub.port").toInt()
    var stub = StubBackend(port).start()
        private set

    init {
        // The stores that the UI tests made go with the test run.
        Runtime.getRuntime().addShutdownHook(Thread { java.util.prefs.Preferences.userRoot().node("vpnpro-test").removeNode() })
    }

    /** Runs [block] while the stand-in is down and, when given, a raw server answers instead. */
    fun withStandIn(status: Int?, body: String = "<html>Bad gateway</html>", block: suspend () -> Unit) {
        stub.stop()
        val raw = status?.let {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/") { ex ->
                    ex.sendResponseHeaders(status, body.length.toLong())
                    ex.responseBody.use { it.write(body.toByteArray()) }
                }
                start()
            }
        }
        try {
            runBlocking { block() }
        } finally {
            raw?.stop(0)
            // This is a new instance, so accounts registered before withStandIn are gone
            // afterwards.
            stub = StubBackend(port).start()
        }
    }

    /** A new account on the stand-in, as "Get started" makes it. */
    fun register(deviceId: String = java.util.UUID.randomUUID().toString()): RegisterResult = runBlocking {
        AuthClient.register(deviceId, "com.cynorio.vpnpro.test", "cHVibGlja2V5").getOrThrow()
    }
}
