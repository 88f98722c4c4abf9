import kotlinx.serialization.Serializable

/**
 * No SerialName here, so JSON keys stay camelCase, unlike refresh payloads.
 */
@Serializable
private data class RegisterRequest(
    val deviceId: String,
    val applicationId: String,
    val publicKey: String,
)
