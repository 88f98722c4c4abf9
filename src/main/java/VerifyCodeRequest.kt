import kotlinx.serialization.Serializable

/**
 * Body of the code login call; the keys stay camelCase like RegisterRequest.
 */
@Serializable
data class VerifyCodeRequest(
    val code: String,
    val deviceId: String,
    val applicationId: String,
    val publicKey: String,
)
