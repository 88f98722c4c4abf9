import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Event received from Mercure.
 */
@Serializable
data class MercureEvent(
    val type: String,
    val data: JsonElement? = null,
)
