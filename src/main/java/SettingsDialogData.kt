/**
 * Bundles the settings dialog's devices and sites state: each has loading, error and list fields,
 * plus callbacks to load, close, add and delete sites.
 */
data class SettingsDialogData(
    val devicesLoading: Boolean,
    val devicesList: List<DeviceInfo>?,
    val devicesError: String?,
    val onLoadDevices: () -> Unit,
    val onDevicesClosed: () -> Unit,
    val sitesLoading: Boolean,
    val sitesList: List<SiteInfo>?,
    val sitesError: String?,
    val siteAdding: Boolean,
    val onLoadSites: () -> Unit,
    val onSitesClosed: () -> Unit,
    val onAddSite: (String) -> Unit,
    val onDeleteSite: (SiteInfo) -> Unit,
)
