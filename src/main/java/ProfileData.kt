/*
 * Holds the profile dialog's device and site lists in Compose state and returns them, together
 * with their callbacks, as one SettingsDialogData. Each load sets its loading flag, runs the
 * client call in the composition's scope, stores either the list or the error message, and then
 * clears the flag. Closing a page drops its list and error, so the next visit loads again. Adding
 * a site replaces the list with the server's answer, and deleting one reloads it.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch

/** The profile dialog's devices and sites, loaded from the backend when their pages open. */
@Composable
fun rememberProfileData(token: () -> String?, onError: (String) -> Unit): SettingsDialogData {
    val scope = rememberCoroutineScope()
    var devicesLoading by remember { mutableStateOf(false) }
    var devicesList by remember { mutableStateOf<List<DeviceInfo>?>(null) }
    var devicesError by remember { mutableStateOf<String?>(null) }
    var sitesLoading by remember { mutableStateOf(false) }
    var sitesList by remember { mutableStateOf<List<SiteInfo>?>(null) }
    var sitesError by remember { mutableStateOf<String?>(null) }
    var siteAdding by remember { mutableStateOf(false) }

    // Kept as a value because both onLoadSites and a successful delete use it. A failure leaves
    // the previous list in place beside the error.
    val loadSites: () -> Unit = {
        sitesLoading = true
        scope.launch {
            // token() is read when the call runs, so a refreshed token is used. With no token, an
            // empty string is sent.
            SitesClient.list(token() ?: "")
                .onSuccess { sitesList = it; sitesError = null }
                .onFailure { sitesError = it.message }
            sitesLoading = false
        }
    }
    return SettingsDialogData(
        devicesLoading = devicesLoading,
        devicesList = devicesList,
        devicesError = devicesError,
        onLoadDevices = {
            devicesLoading = true
            scope.launch {
                DevicesClient.list(token() ?: "")
                    .onSuccess { devicesList = it; devicesError = null }
                    .onFailure { devicesError = it.message }
                devicesLoading = false
            }
        },
        onDevicesClosed = { devicesList = null; devicesError = null },
        sitesLoading = sitesLoading,
        sitesList = sitesList,
        sitesError = sitesError,
        siteAdding = siteAdding,
        onLoadSites = loadSites,
        onSitesClosed = { sitesList = null; sitesError = null },
        onAddSite = { domain ->
            siteAdding = true
            scope.launch {
                // A success replaces the list with the answer, so no reload follows. A failure
                // goes to the caller's onError rather than to sitesError.
                SitesClient.add(token() ?: "", listOf(domain))
                    .onSuccess { sitesList = it }
                    .onFailure { onError(strings().failedToAddSite(it.message)) }
                siteAdding = false
            }
        },
        onDeleteSite = { site ->
            scope.launch {
                // Sets no busy flag of its own. After success, loadSites runs and raises
                // sitesLoading while it reloads.
                SitesClient.delete(token() ?: "", site.id)
                    .onSuccess { loadSites() }
                    .onFailure { onError(it.message ?: strings().unexpectedError) }
            }
        },
    )
}
