import kotlinx.serialization.Serializable

/**
 * Data required for setting a locale
 */
@Serializable
data class SetLocaleRequest(
  val locale: String
)
