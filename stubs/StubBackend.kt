// Stand-in for the VPN backend (auth, devices, sites, servers, ranges, tariff, app versions) and its
// Mercure hub, for running and testing the client on this machine. It answers exactly the calls the
// clients make, from its own in-memory state and stubs/backend-data.json. The tariff it reports is
// the unpaid one from that file: it is a billing stand-in and sells nothing.
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class StubRelease(
    val platform: String,
    val version: String,
    val file: String,
    val fileSize: Long,
    val sha256: String,
    val changelog: String,
    val publishedAt: String,
)

@Serializable
data class StubData(
    val countryCode: String,
    val servers: List<ServerInfo>,
    val bypass: List<String>,
    val countryRanges: List<ZoneRanges>,
    val tariff: TariffInfo,
    val releases: List<StubRelease>,
)

class StubBackend(
    port: Int,
    private val dataDir: File = File("stubs"),
    /** How long an access token is accepted; a test may shorten it to make tokens expire. */
    @Volatile var tokenTtl: Duration = Duration.ofMinutes(15),
) {
    private class Device(val id: String, val deviceId: String, val createdAt: String) {
        var name: String? = null
        var locale: String? = null
        var version: String? = null
        var holdsSlot = false
    }

    private class Account(val code: String, val slots: Int) {
        val devices = LinkedHashMap<String, Device>()
        val sites = mutableListOf<SiteInfo>()
    }

    private class Session(val account: Account, val device: Device, val expiresAt: Instant)

    private class ApiError(val status: Int, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    private val data = json.decodeFromString<StubData>(File(dataDir, "backend-data.json").readText())
    private val random = SecureRandom()
    private val accounts = mutableMapOf<String, Account>()
    private val accessTokens = mutableMapOf<String, Session>()
    private val refreshTokens = mutableMapOf<String, Session>()
    private val mercureTokens = mutableMapOf<String, List<String>>()
    private val subscribers = CopyOnWriteArrayList<Pair<Set<String>, LinkedBlockingQueue<String>>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        server.createContext("/") { ex ->
            try {
                route(ex)
            } catch (e: ApiError) {
                send(ex, e.status, json.encodeToString(ErrorResponse(e.message.orEmpty())))
            } catch (e: Exception) {
                send(ex, 400, json.encodeToString(ErrorResponse("Bad request: ${e.message}")))
            } finally {
                ex.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val segments = path.trim('/').split('/')
        when (ex.requestMethod + " " + path) {
            "POST /api/register" -> register(ex)
            "POST /api/login" -> login(ex)
            "POST /api/token/refresh" -> refresh(ex)
            "GET /api/me/ip" -> session(ex).let {
                send(ex, 200, json.encodeToString(MeIpResponse(ex.remoteAddress.address.hostAddress, data.countryCode)))
            }
            "POST /api/replace-server" -> {
                session(ex)
                val request = body<ReplaceServerRequest>(ex)
                if (data.servers.none { it.zone == request.zone }) throw ApiError(404, "Unknown zone ${request.zone}")
                send(ex, 204, null)
            }
            "GET /api/devices" -> {
                val s = session(ex)
                val list = synchronized(this) { s.account.devices.values.map { it.info(s.device) } }
                send(ex, 200, json.encodeToString(DevicesResponse(list)))
            }
            "PATCH /api/devices/locale" -> {
                session(ex).device.locale = body<SetLocaleRequest>(ex).locale
                send(ex, 204, null)
            }
            "PATCH /api/devices/version" -> {
                val request = body<SetVersionRequest>(ex)
                session(ex).device.version = "${request.appVersion} (${request.platform})"
                send(ex, 204, null)
            }
            "POST /api/devices/claim-slot" -> {
                val s = session(ex)
                synchronized(this) { s.account.devices.values.forEach { it.holdsSlot = it === s.device } }
                send(ex, 204, null)
            }
            "GET /api/sites" -> send(ex, 200, json.encodeToString(SitesResponse(session(ex).account.sites.toList())))
            "POST /api/sites" -> {
                val sites = session(ex).account.sites
                synchronized(this) {
                    body<AddSitesRequest>(ex).domains.map { it.trim().lowercase() }
                        .filter { d -> d.isNotEmpty() && sites.none { it.domain == d } }
                        .forEach { sites += SiteInfo(UUID.randomUUID().toString(), it) }
                }
                send(ex, 200, json.encodeToString(SitesResponse(sites.toList())))
            }
            "GET /api/servers" -> {
                if (!session(ex).device.holdsSlot) throw ApiError(403, "No free device slot")
                send(ex, 200, json.encodeToString(ServersResponse(data.servers)))
            }
            "GET /api/servers/bypass-ranges" -> session(ex).let {
                send(ex, 200, json.encodeToString(BypassRangesResponse(data.bypass, data.countryRanges)))
            }
            "GET /api/me/tariff" -> session(ex).let { send(ex, 200, json.encodeToString(data.tariff)) }
            "POST /api/mercure-token" -> {
                val s = session(ex)
                val topics = listOf("devices/${s.device.deviceId}", "accounts/${s.account.code}")
                val token = newToken().also { synchronized(this) { mercureTokens[it] = topics } }
                send(ex, 200, json.encodeToString(MercureTokenResponse("${origin(ex)}/.well-known/mercure", token, topics)))
            }
            "GET /api/app-versions/latest" -> {
                val platform = query(ex)["platform"]?.firstOrNull()
                val r = data.releases.lastOrNull { it.platform == platform } ?: throw ApiError(404, "No release for $platform")
                val info = AppVersionInfo(r.platform, r.version, r.fileSize, r.sha256, r.changelog, r.publishedAt, "${origin(ex)}/downloads/${r.file}")
                send(ex, 200, json.encodeToString(info))
            }
            "GET /.well-known/mercure" -> subscribe(ex)
            "POST /.well-known/mercure" -> publish(ex)
            else -> when {
                ex.requestMethod == "PATCH" && segments.size == 3 && segments[1] == "devices" -> rename(ex, segments[2])
                ex.requestMethod == "DELETE" && segments.size == 3 && segments[1] == "sites" -> {
                    if (!session(ex).account.sites.removeIf { it.id == segments[2] }) throw ApiError(404, "No such site")
                    send(ex, 204, null)
                }
                ex.requestMethod == "GET" && segments.size == 3 && segments[1] == "country-ranges" -> {
                    session(ex)
                    val zone = segments[2]
                    val ranges = data.countryRanges.firstOrNull { it.zone == zone } ?: throw ApiError(404, "No ranges for $zone")
                    send(ex, 200, json.encodeToString(CountryRangesResponse(zone, ranges.ranges)))
                }
                ex.requestMethod == "GET" && segments.size == 2 && segments[0] == "downloads" -> {
                    val file = data.releases.firstOrNull { it.file == segments[1] } ?: throw ApiError(404, "No such file")
                    sendBytes(ex, 200, File(dataDir, "downloads/${file.file}").readBytes(), "application/octet-stream")
                }
                else -> throw ApiError(404, "Not found: ${ex.requestMethod} $path")
            }
        }
    }

    private fun register(ex: HttpExchange) {
        val request = body<RegisterRequest>(ex)
        val account = Account(code = newCode(), slots = 1)
        val (session, refresh) = synchronized(this) {
            accounts[account.code] = account
            openSession(account, request.deviceId)
        }
        send(ex, 200, json.encodeToString(RegisterResponse(session.first, data.countryCode, refresh, session.second, account.code)))
    }

    private fun login(ex: HttpExchange) {
        val request = body<VerifyCodeRequest>(ex)
        val code = request.code.replace("-", "").uppercase()
        val (session, refresh) = synchronized(this) {
            val account = accounts[code] ?: throw ApiError(401, "Invalid access code")
            openSession(account, request.deviceId)
        }
        send(ex, 200, json.encodeToString(VerifyCodeResponse(session.first, data.countryCode, refresh, session.second)))
    }

    private fun refresh(ex: HttpExchange) {
        val request = body<RefreshRequest>(ex)
        val (session, refresh) = synchronized(this) {
            val old = refreshTokens.remove(request.refreshToken)
                ?.takeIf { it.expiresAt.isAfter(Instant.now()) } ?: throw ApiError(401, "Invalid refresh token")
            issueTokens(old.account, old.device)
        }
        send(ex, 200, json.encodeToString(RefreshResponse(session.first, refresh, session.second)))
    }

    private fun rename(ex: HttpExchange, deviceId: String) {
        val s = session(ex)
        val name = body<RenameDeviceRequest>(ex).name
        val device = synchronized(this) { s.account.devices[deviceId] } ?: throw ApiError(404, "No such device")
        device.name = name
        send(ex, 200, json.encodeToString(device.info(s.device)))
    }

    /** Adds the device to the account (or finds it again); it takes a slot while one is free. */
    private fun openSession(account: Account, deviceId: String): Pair<Pair<String, Long>, String> {
        val device = account.devices.getOrPut(deviceId) {
            Device(UUID.randomUUID().toString(), deviceId, Instant.now().toString())
        }
        if (account.devices.values.count { it.holdsSlot } < account.slots) device.holdsSlot = true
        return issueTokens(account, device)
    }

    /** A new access token, and a new refresh token that is valid for 30 days (expiry in epoch seconds). */
    private fun issueTokens(account: Account, device: Device): Pair<Pair<String, Long>, String> {
        val access = newToken()
        val refresh = newToken()
        val refreshExpiry = Instant.now().plus(Duration.ofDays(30))
        accessTokens[access] = Session(account, device, Instant.now().plus(tokenTtl))
        refreshTokens[refresh] = Session(account, device, refreshExpiry)
        return (access to refreshExpiry.epochSecond) to refresh
    }

    private fun session(ex: HttpExchange): Session {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return synchronized(this) { accessTokens[token] }?.takeIf { it.expiresAt.isAfter(Instant.now()) }
            ?: throw ApiError(401, "Invalid or expired token")
    }

    private fun Device.info(current: Device) = DeviceInfo(id, deviceId, name, createdAt, this === current)

    private fun subscribe(ex: HttpExchange) {
        val topics = query(ex)["topic"].orEmpty().toSet()
        if (topics.isEmpty()) throw ApiError(400, "No topic")
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        // A Mercure hub verifies a JWT carrying a subscribe claim; here the bearer token is only
        // looked up among the opaque tokens that /api/mercure-token issued.
        val allowed = synchronized(this) { mercureTokens[token] } ?: throw ApiError(401, "Invalid subscriber token")
        // Topics must match exactly; a Mercure hub also accepts topic selectors written as URI
        // templates.
        if (!allowed.containsAll(topics)) throw ApiError(403, "Topic not allowed")
        val queue = LinkedBlockingQueue<String>()
        val entry = topics to queue
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        subscribers += entry
        try {
            ex.responseBody.write(":\n\n".toByteArray())
            ex.responseBody.flush()
            while (true) {
                // A comment line every 15 s finds closed connections.
                val message = queue.poll(15, TimeUnit.SECONDS) ?: ":"
                ex.responseBody.write("$message\n\n".toByteArray())
                ex.responseBody.flush()
            }
        } catch (_: java.io.IOException) {
            // The subscriber went away.
        } finally {
            subscribers -= entry
        }
    }

    /** Form fields topic (one or more) and data, as a publisher posts them; answers the update's id. */
    private fun publish(ex: HttpExchange) {
        val form = parseQuery(ex.requestBody.readBytes().decodeToString())
        val topics = form["topic"].orEmpty()
        val payload = form["data"]?.firstOrNull() ?: throw ApiError(400, "No data")
        val id = "urn:uuid:${UUID.randomUUID()}"
        val event = "id: $id\n" + payload.lines().joinToString("\n") { "data: $it" }
        // Delivery uses exact topic equality only, with no URI-template matching as in Mercure.
        subscribers.filter { (subscribed, _) -> topics.any { it in subscribed } }.forEach { it.second.put(event) }
        sendBytes(ex, 200, id.toByteArray(), "text/plain")
    }

    private inline fun <reified T> body(ex: HttpExchange): T = json.decodeFromString(ex.requestBody.readBytes().decodeToString())

    private fun query(ex: HttpExchange) = parseQuery(ex.requestURI.rawQuery.orEmpty())

    private fun parseQuery(raw: String): Map<String, List<String>> = raw.split('&').filter { it.isNotEmpty() }
        .map { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
        .groupBy({ it.first }, { it.second })

    private fun origin(ex: HttpExchange) = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server.address.port}")

    private fun newToken(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun newCode(): String = (1..16).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")

    private fun send(ex: HttpExchange, status: Int, body: String?) =
        sendBytes(ex, status, body?.toByteArray(), "application/json")

    private fun sendBytes(ex: HttpExchange, status: Int, body: ByteArray?, type: String) {
        if (body == null) {
            ex.sendResponseHeaders(status, -1)
            return
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.write(body)
    }

    private companion object {
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}

/** Starts the stand-in on 127.0.0.1 at the port given as the first argument (default 8765). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8765
    StubBackend(port).start()
    println("Backend stand-in on http://127.0.0.1:$port")
    Thread.currentThread().join()
}
