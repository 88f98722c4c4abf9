// Stand-in for the tunnel device (the WireGuard/AmneziaWG backend): it takes a wg-quick config,
// checks that it names a private key and at least one peer, and hands out handles. It routes
// nothing.
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object TunnelStub {
    private val nextHandle = AtomicInteger(1)
    private val tunnels = ConcurrentHashMap<Int, String>()

    /** A handle above zero for an accepted config; -1 when it lacks a private key or a peer. */
    fun turnOn(interfaceName: String, configText: String): Int {
        val lines = configText.lines().map { it.trim() }
        val hasKey = lines.any { it.startsWith("PrivateKey") && it.substringAfter('=').isNotBlank() }
        if (!hasKey || "[Peer]" !in lines) return -1
        return nextHandle.getAndIncrement().also { tunnels[it] = interfaceName }
    }

    /** Brings the tunnel down; false for a handle that is not up. */
    fun turnOff(handle: Int): Boolean = tunnels.remove(handle) != null
}
