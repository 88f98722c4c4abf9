import kotlinx.serialization.Serializable

/**
 * Wrapper around the devices list, as the devices call answers it.
 */
@Serializable
data class DevicesResponse(
    val devices: List<DeviceInfo>,
)
