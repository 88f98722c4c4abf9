import kotlinx.serialization.Serializable

/**
 * The user's plan; the dates are ISO timestamps and, like the description, may be absent.
 */
@Serializable
data class TariffInfo(
    val label: String,
    val type: String,
    val active: Boolean,
    val endAt: String? = null,
    val lockAt: String? = null,
    val description: String? = null,
)
