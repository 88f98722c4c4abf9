/*
 * Serializable reply with a token, a refresh token and its expiration, the last two under
 * snake_case keys.
 */
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponse(
    val token: String,
    @SerialName("refresh_token")
    val refreshToken: String,
    @SerialName("refresh_token_expiration")
    val refreshTokenExpiration: Long,
)
