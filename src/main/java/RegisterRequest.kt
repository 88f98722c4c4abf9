/*
 * Serializable body of three strings whose JSON keys match the property names.
 */
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val deviceId: String,
    val applicationId: String,
    val publicKey: String,
)
