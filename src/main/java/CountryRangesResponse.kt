/*
 * Serializable payload pairing one zone string with its list of range strings.
 */
import kotlinx.serialization.Serializable

@Serializable
data class CountryRangesResponse(
    val zone: String,
    val ranges: List<String>,
)
