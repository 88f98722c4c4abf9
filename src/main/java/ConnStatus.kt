/**
 * Closed set of connection states, so a when over it can be exhaustive: five stateless singletons,
 * Connected carrying an Int handle, and InterfaceFailed and VpnFailed each carrying an Int rc.
 */
sealed class ConnStatus {
    object Disconnected     : ConnStatus()
    object Connecting       : ConnStatus()
    object Disconnecting    : ConnStatus()
    object SearchingServer  : ConnStatus()
    object NoInternet       : ConnStatus()
    data class Connected(val handle: Int) : ConnStatus()
    data class InterfaceFailed(val rc: Int) : ConnStatus()
    data class VpnFailed(val rc: Int)       : ConnStatus()
}
