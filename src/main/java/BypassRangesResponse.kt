/*
 * Serializable payload of bypass strings and zones; absent fields decode as null or an empty list.
 */
import kotlinx.serialization.Serializable

@Serializable
data class BypassRangesResponse(
    val bypass: List<String>? = null,
    val zones: List<ZoneRanges> = emptyList(),
)
