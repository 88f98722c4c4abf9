/**
 * The status line for each connection state, in the current language.
 */
fun ConnStatus.text(): String {
    // The strings object is fetched once and serves every branch. The when has no else, so a new
    // ConnStatus case will not compile until it gets a text here.
    val s = strings()
    return when (this) {
        ConnStatus.Disconnected -> s.statusDisconnected
        ConnStatus.Connecting -> s.statusConnecting
        ConnStatus.Disconnecting -> s.statusDisconnecting
        ConnStatus.SearchingServer -> s.statusSearchingServer
        ConnStatus.NoInternet -> s.statusNoInternet
        is ConnStatus.Connected -> s.statusConnected(handle)
        is ConnStatus.InterfaceFailed -> s.statusInterfaceFailed(rc)
        is ConnStatus.VpnFailed -> s.statusVpnFailed(rc)
    }
}
