/**
 * How the By list mode uses the user's sites: only these through the VPN, or all but these.
 */
enum class SitesListMode { OnlyThese, AllExceptThese }
