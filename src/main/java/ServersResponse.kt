import kotlinx.serialization.Serializable

/**
 * Deserialization requires a top-level "servers" field.
 */
@Serializable
private data class ServersResponse(
    val servers: List<ServerInfo>,
)
