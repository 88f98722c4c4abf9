/*
 * Checks the config text produced for one server and for several exits. It covers which lines
 * appear and which peers are kept.
 */
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class ConfigTextTest {
    /**
     * Builds a server whose endpoint, address and key all derive from id. Only id "1" gets a
     * preshared key.
     */
    private fun server(id: String, zone: String, ipv6: String? = null) = ServerInfo(
        id = id, zone = zone, endpoint = "127.0.0.$id:51820", ip = "10.8.0.$id", ipv6 = ipv6,
        publicKey = "pub$id", presharedKey = if (id == "1") "psk1" else null, mtu = 1280, jc = 4,
    )

    @Test
    fun defaultPeerRoutesIpv6OnlyWhenTheServerHasIt() = runBlocking<Unit> {
        val withV6 = server("1", "de", ipv6 = "fd00::1").toConfigText("priv", excludedApplicationId = "app")
        assertEquals(
            """
            [Interface]
            PrivateKey = priv
            Address = 10.8.0.1/32, fd00::1/128
            MTU = 1280
            ExcludedApplications = app
            Jc = 4

            [Peer]
            PublicKey = pub1
            PresharedKey = psk1
            AllowedIPs = 0.0.0.0/0, ::/0
            Endpoint = 127.0.0.1:51820
            """.trimIndent() + "\n",
            withV6,
        )
        // Without IPv6, AllowedIPs stays IPv4-only. With no preshared key and no excluded
        // application, those lines are left out.
        val v4Only = server("2", "de").toConfigText("priv")
        assertTrue("AllowedIPs = 0.0.0.0/0\n" in v4Only)
        assertFalse("::/0" in v4Only || "PresharedKey" in v4Only || "ExcludedApplications" in v4Only)
    }

    @Test
    fun multiExitAddsInertPeersOnlyForZonesWithRanges() = runBlocking<Unit> {
        val servers = listOf(server("1", "nl"), server("2", "ru"), server("3", "us"))
        // The kept servers are nl, the first server, and ru, which has ranges. ru's peer gets
        // INERT_ALLOWED_IPS instead of its real ranges. us, whose list is empty, is dropped. An
        // empty server list is rejected.
        val (text, included) = buildMultiExitConfigText(servers, mapOf("ru" to listOf("5.0.0.0/8"), "us" to emptyList()), "priv")
        assertEquals(listOf("1", "2"), included.map { it.id })
        assertEquals(2, Regex("""\[Peer]""").findAll(text).count())
        assertTrue("PublicKey = pub2\nAllowedIPs = $INERT_ALLOWED_IPS\nEndpoint = 127.0.0.2:51820" in text)
        assertFalse("5.0.0.0/8" in text || "pub3" in text)
        assertFailsWith<IllegalArgumentException> { buildMultiExitConfigText(emptyList(), emptyMap(), "priv") }
    }
}
