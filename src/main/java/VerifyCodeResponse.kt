/*
 * Describes a serializable reply that carries a token, an optional country code and a refresh
 * token with its expiration.
 */
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * countryCode defaults to null when absent; the other three fields must be present when decoding.
 */
@Serializable
data class VerifyCodeResponse(
    val token: String,
    val countryCode: String? = null,
    @SerialName("refresh_token")
    val refreshToken: String,
    @SerialName("refresh_token_expiration")
    val refreshTokenExpiration: Long,
)
