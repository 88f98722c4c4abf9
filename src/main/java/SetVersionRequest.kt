import kotlinx.serialization.Serializable

/**
 * Data required for setting app version
 */
@Serializable
data class SetVersionRequest(
  val appVersion: String,
  val platform: String
)
