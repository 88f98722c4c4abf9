/*
 * Draws the signed-in screen from a VpnConnection's Compose state, so it recomposes whenever
 * connect or disconnect changes the status or the peers. Disconnecting is done directly on the
 * connection. Connecting, mode changes, navigation, theme and language are handed back through
 * callbacks. The connect button and the mode switcher are both gated on the same status checks.
 */
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The signed-in screen: settings, profile and debug buttons, the connection status and its
 * button, the mode switcher and, while connected, the server in use.
 */
@Composable
fun VpnScreen(
    connection: VpnConnection,
    mode: ConnectMode,
    onModeChange: (ConnectMode) -> Unit,
    sitesListMode: SitesListMode,
    onSitesListModeChange: (SitesListMode) -> Unit,
    countryDisplayName: String?,
    isDarkTheme: Boolean,
    onToggleTheme: () -> Unit,
    onConnect: () -> Unit,
    onSettings: () -> Unit,
    onProfile: () -> Unit,
    onDebug: () -> Unit,
    onLanguage: (AppLocale) -> Unit,
) {
    val s = strings()
    val status = connection.status
    // The label lives in remembered state because the effect below fills it in after composition.
    // Until the effect reassigns it, the previous value stays.
    var serverLabel by remember { mutableStateOf<String?>(null) }
    // The effect is keyed on the peer list, so it runs again each time connect sets the peers or
    // disconnect empties them. An empty list sets the label to null.
    LaunchedEffect(connection.activePeers) {
        serverLabel = connection.activePeers.firstOrNull()?.let { loadEndpointLabel(it.endpoint) }
    }

    Box(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                Modifier.clickable(onClick = onSettings).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                VpnScreenLambdas.settingsIcon(MaterialTheme.colors.primary, 18.dp)
                Text(s.settingsButton, modifier = Modifier.padding(start = 6.dp), color = MaterialTheme.colors.onBackground)
            }
            SubtleTextButton(s.profileTitle, onClick = onProfile)
        }
        Column(
            Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 72.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(status.text(), style = MaterialTheme.typography.h6, color = MaterialTheme.colors.onBackground)
            // The label only shows while Connected, so any value still held during other states is
            // never displayed.
            if (status is ConnStatus.Connected) {
                serverLabel?.let { Text(it, color = MaterialTheme.colors.secondary, modifier = Modifier.padding(top = 4.dp)) }
            }
            // Only the two transition states count as busy. After VpnFailed or Disconnected the
            // button offers connect again.
            val busy = status == ConnStatus.Connecting || status == ConnStatus.Disconnecting
            // connect is a suspend call that needs a token and error callbacks, which this screen
            // does not hold, so that path goes through onConnect. disconnect needs neither and is
            // called in place.
            VpnProButton(
                if (status is ConnStatus.Connected) s.trayDisconnect else s.trayConnect,
                onClick = { if (status is ConnStatus.Connected) connection.disconnect() else onConnect() },
                enabled = !busy,
                modifier = Modifier.padding(vertical = 24.dp),
            )
            // The mode can only change while the tunnel is down and idle, so a new mode takes
            // effect on the next connect.
            ModeSwitcher(
                selected = mode,
                onSelect = onModeChange,
                sitesListMode = sitesListMode,
                onSitesListModeChange = onSitesListModeChange,
                countryDisplayName = countryDisplayName,
                enabled = status !is ConnStatus.Connected && !busy,
            )
        }
        // The debug button appears in every environment except PRODUCTION.
        if (environment != Environment.PRODUCTION) {
            SubtleTextButton(s.debug, onClick = onDebug, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp))
        }
        // The pill offers the first AppLocale entry that differs from the current one, shown as
        // its code in upper case. For example, "ru" is shown as "RU".
        val other = AppLocale.entries.first { it != getCurrentAppLocale() }
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ThemeToggleButton(isDarkTheme, onToggleTheme)
            // Clicking the pill passes that other locale to onLanguage. Recomposing under the new
            // locale then offers the opposite one.
            LanguagePill(other.code.uppercase(), onClick = { onLanguage(other) }, modifier = Modifier.padding(start = 6.dp))
        }
    }
}
