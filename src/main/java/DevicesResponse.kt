import kotlinx.serialization.Serializable

/**
 * Private, so only this file decodes this wrapper around the devices list.
 */
@Serializable
private data class DevicesResponse(
    val devices: List<DeviceInfo>,
)
