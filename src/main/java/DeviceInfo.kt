/*
 * Serializable device record: name may be absent and defaults to null, and isCurrent marks the
 * current device.
 */
import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfo(
    val id: String,
    val deviceId: String,
    val name: String? = null,
    val createdAt: String,
    val isCurrent: Boolean,
)
