import kotlinx.serialization.Serializable

/**
 * Connection details for a Mercure hub: its URL, the token to present and the topics
 * the token covers.
 */
@Serializable
data class MercureTokenResponse(
    val mercureUrl: String,
    val token: String,
    val topics: List<String>,
)
