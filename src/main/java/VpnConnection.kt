import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The interface name the tunnel is brought up under. */
const val TUNNEL_INTERFACE = "vpnpro0"

/**
 * The tunnel connection: fetches the servers, builds the config for the mode and hands it to the
 * tunnel. Its state is Compose state, so the screens follow it.
 */
class VpnConnection(private val privateKey: String, private val excludedApplicationId: String) {
    /**
     * Only this class changes the state; the screens observe it through Compose.
     */
    var status by mutableStateOf<ConnStatus>(ConnStatus.Disconnected)
        private set
    var servers by mutableStateOf(emptyList<ServerInfo>())
        private set
    var activePeers by mutableStateOf(emptyList<ServerInfo>())
        private set
    /**
     * Set on the first successful connect and not cleared here, not even by disconnect.
     */
    var wasConnected by mutableStateOf(false)
        private set

    val isConnected: Boolean get() = status is ConnStatus.Connected

    /**
     * Connects in [mode]. A device without a slot calls [onDeviceLimit]; other failures go to
     * [onError] and leave the tunnel down.
     */
    suspend fun connect(token: String, mode: ConnectMode, onError: (String) -> Unit, onDeviceLimit: () -> Unit) {
        // Set before the fetch so the screen disables its controls meanwhile; each return below
        // leaves a settled status.
        status = ConnStatus.Connecting
        val fetched = ServersClient.fetch(token).getOrElse { e ->
            status = ConnStatus.Disconnected
            if (e is DeviceLimitException) onDeviceLimit() else onError(strings().cannotConnectReason(e.message))
            return
        }
        // Stored even when empty or when a later step fails.
        servers = fetched
        if (fetched.isEmpty()) {
            status = ConnStatus.Disconnected
            onError(strings().noServersAvailable)
            return
        }
        val (config, peers) = try {
            if (mode == ConnectMode.Full) {
                // Full mode uses only the first server.
                fetched.first().toConfigText(privateKey, excludedApplicationId) to listOf(fetched.first())
            } else {
                // Other modes need the bypass ranges by zone; getOrThrow sends their failure to
                // the same catch as config building.
                val zones = BypassRangesClient.fetch(token).getOrThrow().zones.associate { it.zone to it.ranges }
                buildMultiExitConfigText(fetched, zones, privateKey, excludedApplicationId)
            }
        } catch (e: Exception) {
            status = ConnStatus.Disconnected
            onError(strings().cannotConnectReason(e.message))
            return
        }
        val handle = TunnelStub.turnOn(TUNNEL_INTERFACE, config)
        // A negative handle goes into VpnFailed; onError is not called and activePeers is left
        // unchanged.
        if (handle < 0) {
            status = ConnStatus.VpnFailed(handle)
            return
        }
        activePeers = peers
        wasConnected = true
        status = ConnStatus.Connected(handle)
    }

    fun disconnect() {
        // Only a connected tunnel is turned off; in any other state this does nothing.
        val current = status as? ConnStatus.Connected ?: return
        status = ConnStatus.Disconnecting
        TunnelStub.turnOff(current.handle)
        activePeers = emptyList()
        status = ConnStatus.Disconnected
    }
}
