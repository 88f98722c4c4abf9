import kotlinx.serialization.Serializable

/**
 * Body of the add-sites call.
 */
@Serializable
data class AddSitesRequest(
    val domains: List<String>,
)
