import kotlinx.serialization.Serializable

/**
 * One of the user's sites; id is what the delete call puts into its path.
 */
@Serializable
data class SiteInfo(
    val id: String,
    val domain: String,
)
