/*
 * Serializable request body carrying a device's new name, which may be null.
 */
import kotlinx.serialization.Serializable

@Serializable
data class RenameDeviceRequest(
    val name: String?
)
