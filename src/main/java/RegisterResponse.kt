/*
 * Maps the JSON registration reply; both refresh-token fields are read from snake_case keys.
 */
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only countryCode may be missing from the JSON, in which case it becomes null.
 */
@Serializable
data class RegisterResponse(
    val token: String,
    val countryCode: String? = null,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("refresh_token_expiration") val refreshTokenExpiration: Long,
    val code: String
)
