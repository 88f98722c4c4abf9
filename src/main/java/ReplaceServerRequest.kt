/*
 * Serializable data holder pairing a zone string with a reason string.
 */
import kotlinx.serialization.Serializable

@Serializable
data class ReplaceServerRequest(
    val zone: String,
    val reason: String,
)
