/**
 * Turns server records into config text made of one interface section and one or more peer
 * sections, which the parser's Config renders with asQuickString. toConfigText builds a one-peer
 * config that sends all traffic to a single server. buildMultiExitConfigText builds the same
 * interface from the first server, then adds inert peers for further servers. Both paths resolve
 * each endpoint host to an IP literal through resolveEndpoint before writing it.
 * systemHasRoutableIpv6 checks the device's own interfaces on its own and does not feed these
 * builders.
 */
const val INERT_ALLOWED_IPS = "0.0.0.0/32" // allowed IPs for peers that must not capture any traffic

suspend fun ServerInfo.toConfigText(privateKey: String, excludedApplicationId: String? = null): String {
    // The endpoint is written as an IP literal that prefers IPv4. If lookup fails, the hostname is
    // kept and the failure is logged.
    val resolvedEndpoint = resolveEndpoint(endpoint)

    val addresses = mutableListOf("$ip/32")
    // IPv6 is added only when the server has an ipv6 address, and the IPv6 catch-all route below
    // follows the same condition.
    if (ipv6 != null) addresses.add("$ipv6/128")
    
    val iface = com.cynorio.parser.InterfaceSection(
        privateKey = privateKey,
        address = addresses.joinToString(", "),
        dns = dns,
        mtu = mtu,
        excludedApplicationIds = excludedApplicationId?.let { listOf(it) },
        jc = jc,
        jmin = jmin,
        jmax = jmax,
        s1 = s1,
        s2 = s2,
        s3 = s3,
        s4 = s4,
        h1 = h1,
        h2 = h2,
        h3 = h3,
        h4 = h4
    )

    val allowedIps = mutableListOf("0.0.0.0/0")
    if (ipv6 != null) allowedIps.add("::/0")

    val peer = com.cynorio.parser.PeerSection(
        publicKey = publicKey,
        endpoint = resolvedEndpoint,
        allowedIps = allowedIps.joinToString(", "),
        presharedKey = presharedKey
    )

    // Exactly one peer, so every routed address goes to this server.
    return com.cynorio.parser.Config(interfaceSection = iface, peers = listOf(peer)).asQuickString()
}

private fun java.net.Inet6Address.isUniqueLocalAddress(): Boolean {
    // Masking with 0xFF turns the signed byte into 0..255, so a first byte such as fd is not
    // negative.
    val firstByte = this.address[0].toInt() and 0xFF
    // fc00::/7 — Unique Local Addresses (fc00::/8 and fd00::/8), not true global unicast
    return (firstByte and 0xFE) == 0xFC
}

/**
 * Returns true only if an up, non-loopback interface has an IPv6 address that is not loopback,
 * link-local, site-local or fc00::/7. Any exception while listing interfaces yields false.
 */
fun systemHasRoutableIpv6(): Boolean {
    return try {
        java.net.NetworkInterface.getNetworkInterfaces().asSequence()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.asSequence() }
            .filterIsInstance<java.net.Inet6Address>()
            .any { addr ->
                !addr.isLoopbackAddress &&
                !addr.isLinkLocalAddress &&
                !addr.isSiteLocalAddress &&
                !addr.isUniqueLocalAddress()
            }
    } catch (e: Exception) {
        false
    }
}

private fun formatHostPort(address: String, port: String?): String {
    // Any colon marks an IPv6 literal, which gets brackets; for example "2001:db8::1" with port
    // "51820" becomes "[2001:db8::1]:51820".
    val hostPart = if (address.contains(":")) "[$address]" else address
    return if (port != null) "$hostPart:$port" else hostPart
}

private fun resolveEndpoint(endpoint: String): String {
    // Splits at the first colon only, so "vpn.host:51820" gives host "vpn.host" and port "51820".
    // With no colon, the port is null.
    val parts = endpoint.split(":", limit = 2)
    val hostname = parts.getOrNull(0) ?: return endpoint
    val port = parts.getOrNull(1)
    val resolved = try {
        val allAddresses = java.net.InetAddress.getAllByName(hostname)
        // Takes the first IPv4 result, or the first address of any family when none is IPv4.
        val address = allAddresses.firstOrNull { it is java.net.Inet4Address } ?: allAddresses.first()
        address.hostAddress
    } catch (
        e: Exception,
    ) {
        netLog.e { "toConfigText: failed to resolve endpoint host '$hostname': ${e.message}" }
        hostname
    }
    return formatHostPort(resolved, port)
}

fun resolveEndpointForDisplay(endpoint: String): String {
    return resolveEndpoint(endpoint).substringBeforeLast(":")
}

// Builds a config with the first server as the catch-all peer and an inert peer for each
// further server whose zone has ranges. Returns the config text together with the servers
// that were included as peers.
suspend fun buildMultiExitConfigText(
    servers: List<ServerInfo>,
    zoneRanges: Map<String, List<String>>,
    privateKey: String,
    excludedApplicationId: String? = null
): Pair<String, List<ServerInfo>> {
    // An empty list throws IllegalArgumentException, so first() below always has an element.
    require(servers.isNotEmpty()) { "buildMultiExitConfigText: no servers" }
    val defaultServer = servers.first()

    val addresses = mutableListOf("${defaultServer.ip}/32")
    if (defaultServer.ipv6 != null) addresses.add("${defaultServer.ipv6}/128")

    // DNS, MTU and the jc, jmin, jmax, s and h values come only from the default server; those
    // fields on later servers are ignored.
    val iface = com.cynorio.parser.InterfaceSection(
        privateKey = privateKey,
        address = addresses.joinToString(", "),
        dns = defaultServer.dns,
        mtu = defaultServer.mtu,
        excludedApplicationIds = excludedApplicationId?.let { listOf(it) },
        jc = defaultServer.jc,
        jmin = defaultServer.jmin,
        jmax = defaultServer.jmax,
        s1 = defaultServer.s1,
        s2 = defaultServer.s2,
        s3 = defaultServer.s3,
        s4 = defaultServer.s4,
        h1 = defaultServer.h1,
        h2 = defaultServer.h2,
        h3 = defaultServer.h3,
        h4 = defaultServer.h4
    )

    val includedServers = mutableListOf<ServerInfo>()

    // The first (default) server always gets a catch-all peer entry.
    includedServers.add(defaultServer)
    
    val defaultAllowedIps = mutableListOf("0.0.0.0/0")
    if (defaultServer.ipv6 != null) defaultAllowedIps.add("::/0")

    val peers = mutableListOf(
        com.cynorio.parser.PeerSection(
            publicKey = defaultServer.publicKey,
            endpoint = resolveEndpoint(defaultServer.endpoint),
            allowedIps = defaultAllowedIps.joinToString(", "),
            presharedKey = defaultServer.presharedKey
        )
    )

    // Each further server only gets a peer entry if its zone has ranges; servers without
    // ranges are left out of the config entirely.
    for (server in servers.drop(1)) {
        // The zone's ranges only decide whether the server is included; they are not written into
        // the peer, which routes nothing.
        val hosts = zoneRanges[server.zone]
        if (!hosts.isNullOrEmpty()) {
            includedServers.add(server)
            peers.add(
                com.cynorio.parser.PeerSection(
                    publicKey = server.publicKey,
                    endpoint = resolveEndpoint(server.endpoint),
                    allowedIps = INERT_ALLOWED_IPS,
                    presharedKey = server.presharedKey
                )
            )
        }
    }

    val configText = com.cynorio.parser.Config(interfaceSection = iface, peers = peers).asQuickString()
    // includedServers lists the servers in the same order as the peers in configText.
    return Pair(configText, includedServers)
}
