import kotlinx.serialization.Serializable

/**
 * The user's full site list, as the list and add calls answer it.
 */
@Serializable
data class SitesResponse(
    val sites: List<SiteInfo>,
)
