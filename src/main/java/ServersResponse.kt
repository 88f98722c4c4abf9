/*
 * Wrapper for decoding a serialized object that holds a list of servers.
 */
import kotlinx.serialization.Serializable

@Serializable
data class ServersResponse(
    val servers: List<ServerInfo>,
)
