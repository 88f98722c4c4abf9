/*
 * Runs each backend client against the test backend. The tests cover registration and code login,
 * token refresh, device slots, sites, servers and ranges, updates, and how failures are reported.
 * Some tests replace the global expiry hook, the bypass GET or the stub's token lifetime. The
 * reset after each test puts all three back.
 */
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import java.security.MessageDigest
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class BackendClientsTest {
    private val app = "com.cynorio.vpnpro.test"

    /**
     * Restores the three overridable globals so that one test's replacement cannot leak into the
     * next test.
     */
    @AfterTest
    fun reset() {
        onTokenExpired = { null }
        bypassGet = { url, token -> com.cynorio.backend.BypassHttp.get(url, token) }
        TestBackend.stub.tokenTtl = java.time.Duration.ofMinutes(15)
    }

    @Test
    fun registerThenLogInWithTheCodeFromAnotherDevice() = runBlocking<Unit> {
        val reg = TestBackend.register()
        assertEquals(16, reg.code.length)
        assertEquals("DE", reg.countryCode)
        // Lower-casing the code and passing it through formatCodeInput checks that login accepts
        // the grouped, upper-cased form the input box produces.
        val login = AuthClient.verifyCode(formatCodeInput(reg.code.lowercase()), "second-device", app, "a2V5").getOrThrow()
        assertEquals("DE", login.countryCode)
        val devices = DevicesClient.list(login.token).getOrThrow()
        // The account now has two devices, and only the one that logged in is marked current for
        // its token.
        assertEquals(listOf("second-device"), devices.filter { it.isCurrent }.map { it.deviceId })
        assertEquals(2, devices.size)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheRefreshTokenRotates() = runBlocking<Unit> {
        // Only the registration token gets the 300 ms lifetime. The lifetime is restored before
        // any refresh so the new token lasts, and the 400 ms sleep makes sure the first token has
        // expired.
        TestBackend.stub.tokenTtl = java.time.Duration.ofMillis(300)
        val reg = TestBackend.register()
        TestBackend.stub.tokenTtl = java.time.Duration.ofMinutes(15)
        Thread.sleep(400)
        var refreshed: RefreshResponse? = null
        // The hook keeps the refresh result so the test can prove that it ran. The list call then
        // succeeding with the expired token shows the hook's token was used.
        onTokenExpired = { AuthClient.refreshToken(reg.refreshToken).getOrNull()?.also { refreshed = it }?.token }
        assertEquals(1, DevicesClient.list(reg.token).getOrThrow().size)
        assertTrue(refreshed!!.refreshTokenExpiration > System.currentTimeMillis() / 1000)
        // Reusing the first refresh token is now refused as unauthorized, which shows the refresh
        // rotated it.
        assertIs<UnauthorizedException>(AuthClient.refreshToken(reg.refreshToken).exceptionOrNull())
    }

    @Test
    fun meIpDirectAndBypassed() = runBlocking<Unit> {
        val token = TestBackend.register().token
        val direct = AuthClient.fetchApparentIp(token).getOrThrow()
        // A direct call sees the loopback address, and the bypassed lookup reports the same
        // country.
        assertEquals("127.0.0.1" to "DE", direct.ip to direct.countryCode)
        assertEquals("DE", AuthClient.fetchRealCountryBypassed(token).getOrThrow())
    }

    @Test
    fun replaceServerForAKnownZoneOnly() = runBlocking<Unit> {
        val token = TestBackend.register().token
        assertTrue(AuthClient.replaceServer(token, "nl", "slow").isSuccess)
        // A known zone is accepted. An unknown zone comes back as the localized 404 message.
        assertEquals(strings().serverError(404), AuthClient.replaceServer(token, "mars", "slow").exceptionOrNull()?.message)
    }

    @Test
    fun devicesRenameAndReports() = runBlocking<Unit> {
        val reg = TestBackend.register("pc-1")
        assertEquals("Work PC", DevicesClient.rename(reg.token, "pc-1", "Work PC").getOrThrow().name)
        assertEquals(listOf("Work PC"), DevicesClient.list(reg.token).getOrThrow().map { it.name })
        assertTrue(DevicesClient.setLocale(reg.token, "ru").isSuccess)
        assertTrue(DevicesClient.reportVersion(reg.token, "1.0.0", "desktop").isSuccess)
        assertEquals(strings().serverError(404), DevicesClient.rename(reg.token, "other", "x").exceptionOrNull()?.message)
    }

    @Test
    fun claimSlotAfterTheDeviceLimit() = runBlocking<Unit> {
        val first = TestBackend.register()
        // A second device logging in with the same code is refused servers until it claims a slot.
        // After that claim, the first device is the one refused.
        val second = AuthClient.verifyCode(first.code, UUID.randomUUID().toString(), app, "a2V5").getOrThrow()
        assertIs<DeviceLimitException>(ServersClient.fetch(second.token).exceptionOrNull())
        assertTrue(DevicesClient.claimSlot(second.token).isSuccess)
        assertEquals(3, ServersClient.fetch(second.token).getOrThrow().size)
        assertIs<DeviceLimitException>(ServersClient.fetch(first.token).exceptionOrNull())
    }

    @Test
    fun sitesAddListDelete() = runBlocking<Unit> {
        val token = TestBackend.register().token
        val added = SitesClient.add(token, listOf("Example.com", "news.example")).getOrThrow()
        // The backend lower-cases domains and keeps the order in which they were sent.
        assertEquals(listOf("example.com", "news.example"), added.map { it.domain })
        assertTrue(SitesClient.delete(token, added[0].id).isSuccess)
        assertEquals(listOf("news.example"), SitesClient.list(token).getOrThrow().map { it.domain })
        // Deleting the same id a second time gives the localized 404 message.
        assertEquals(strings().serverError(404), SitesClient.delete(token, added[0].id).exceptionOrNull()?.message)
    }

    @Test
    fun serversAndRanges() = runBlocking<Unit> {
        val token = TestBackend.register().token
        val servers = ServersClient.fetch(token).getOrThrow()
        assertEquals(listOf("nl", "ru", "us"), servers.map { it.zone })
        // The second server, in zone "ru", carries no IPv6 address.
        assertEquals(null, servers[1].ipv6)
        val bypass = BypassRangesClient.fetch(token).getOrThrow()
        assertEquals(listOf("ru"), bypass.zones.map { it.zone })
        // The ranges for "ru" match the per-country endpoint. A zone with no ranges, such as "us",
        // is a 404.
        assertEquals(bypass.zones[0].ranges, CountryRangesClient.fetch(token, "ru").getOrThrow())
        assertEquals(strings().serverError(404), CountryRangesClient.fetch(token, "us").exceptionOrNull()?.message)
    }

    @Test
    fun tariffIsTheUnpaidOne() = runBlocking<Unit> {
        assertFalse(TariffClient.fetch(TestBackend.register().token).getOrThrow().active)
    }

    @Test
    fun mercureTokenCoversTheDeviceTopic() = runBlocking<Unit> {
        val token = MercureClient.fetchToken(TestBackend.register("phone-7").token).getOrThrow()
        assertTrue("devices/phone-7" in token.topics)
        assertTrue(token.mercureUrl.startsWith(baseUrl))
    }

    @Test
    fun latestVersionAndItsFileMatch() = runBlocking<Unit> {
        val info = AppVersionsClient.fetchLatest("desktop").getOrThrow()
        val bytes = httpClient.get(info.downloadUrl).readRawBytes()
        // The downloaded byte count must equal the advertised size. Each byte is then written as
        // two lowercase hex digits, so the 32-byte digest becomes the 64-character string compared
        // below.
        assertEquals(info.fileSize, bytes.size.toLong())
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        assertEquals(info.sha256, sha)
        assertEquals(strings().serverError(404), AppVersionsClient.fetchLatest("ios").exceptionOrNull()?.message)
    }

    @Test
    fun anUpdateWithAWrongChecksumIsNotInstalled() = runBlocking<Unit> {
        val dataDir = kotlin.io.path.createTempDirectory().toFile()
        System.setProperty("vpnpro.data", dataDir.path)
        // The metadata is copied with a checksum that cannot match the file. The install fails
        // after the downloading and verifying steps, and no updates folder is left behind.
        val info = AppVersionsClient.fetchLatest("desktop").getOrThrow().copy(sha256 = "0".repeat(64))
        val steps = mutableListOf<UpdateProgress>()
        assertEquals("checksum mismatch", installDesktopUpdate(info) { steps += it }.exceptionOrNull()?.message)
        assertEquals(listOf(UpdateProgress.DOWNLOADING, UpdateProgress.VERIFYING), steps)
        assertFalse(java.io.File(dataDir, "updates").exists())
    }

    @Test
    fun rejectedTokensAreUnauthorized() = runBlocking<Unit> {
        assertIs<UnauthorizedException>(SitesClient.list("bogus").exceptionOrNull())
        assertIs<UnauthorizedException>(MercureClient.fetchToken("bogus").exceptionOrNull())
        assertIs<UnauthorizedException>(AuthClient.fetchRealCountryBypassed("bogus").exceptionOrNull())
        // For a bad code, the failure message is the server's own text.
        assertEquals("Invalid access code", AuthClient.verifyCode("NOPE-NOPE", "d", app, "k").exceptionOrNull()?.message)
    }

    @Test
    fun aBodyWithoutCountryIsAFailedDecode() = runBlocking<Unit> {
        // The bypass GET is stubbed with a body that has no country field, and the result must be
        // a SerializationException.
        bypassGet = { _, _ -> Result.success("""{"ip":"127.0.0.1"}""") }
        assertIs<kotlinx.serialization.SerializationException>(AuthClient.fetchRealCountryBypassed("t").exceptionOrNull())
    }

    @Test
    fun serverDownOrAnsweringWithoutItsJson() {
        val s = strings()
        TestBackend.withStandIn(status = null) {
            assertEquals(s.cannotConnectToServer, AuthClient.register("d", app, "k").exceptionOrNull()?.message)
            assertEquals(s.cannotConnectToServer, ServersClient.fetch("t").exceptionOrNull()?.message)
        }
        TestBackend.withStandIn(status = 502) {
            assertEquals(s.serverError(502), AuthClient.verifyCode("ABCD", "d", app, "k").exceptionOrNull()?.message)
            assertEquals(s.serverError(502), DevicesClient.list("t").exceptionOrNull()?.message)
        }
        TestBackend.withStandIn(status = 200) {
            assertEquals(s.unparseableResponse, AuthClient.register("d", app, "k").exceptionOrNull()?.message)
            assertEquals(s.unparseableResponse, SitesClient.list("t").exceptionOrNull()?.message)
        }
    }
}
