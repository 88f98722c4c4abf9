import androidx.compose.runtime.MutableState

suspend fun loadIpv6Status(
    isConnected: Boolean,
    fetchIpv6Status: suspend () -> Int?,
    ipv6Status: MutableState<Int?>,
) {
    // -1 marks the status as unknown while disconnected, or when the probe fails (null)
    val status = if (isConnected) fetchIpv6Status.invoke() ?: -1 else -1
    // Assigned only after the fetch returns, so the old value stays visible while it suspends.
    ipv6Status.value = status
}
