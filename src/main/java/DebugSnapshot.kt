/**
 * Holds device identity, token status, tunnel, IPv6 and server state as plain values; only
 * realCountry may be null, and peer rows are string pairs.
 */
data class DebugSnapshot(
    val deviceId: String,
    val applicationId: String,
    val clientPublicKeyBase64: String,
    val hasToken: Boolean,
    val refreshTokenStatus: String,
    val realCountry: String?,
    val interfaceName: String,
    val tunnelHandleLabel: String,
    val wasConnected: Boolean,
    val systemHasIpv6: Boolean,
    val ipv6RoutingStatus: String,
    val servers: List<ServerInfo>,
    val activePeerRows: List<Pair<String, String>>,
)
