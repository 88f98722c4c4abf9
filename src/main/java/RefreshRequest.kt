/*
 * Serializable body that holds one refresh token under the JSON key refresh_token.
 */
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    @SerialName("refresh_token")
    val refreshToken: String
)
