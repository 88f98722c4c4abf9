/*
 * Holds a zone name with its list of range strings as a kotlinx-serializable data class.
 */
import kotlinx.serialization.Serializable

@Serializable
data class ZoneRanges(
    val zone: String,
    val ranges: List<String>
)
