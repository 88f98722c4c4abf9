/*
 * Serializable reply with an optional IP and country code, each null when absent.
 */
import kotlinx.serialization.Serializable

@Serializable
data class MeIpResponse(
    val ip: String? = null,
    val countryCode: String? = null
)
