/*
 * Starts the desktop program. main opens one window whose content, DesktopApp, keeps the session
 * state in Compose state backed by DesktopStore, and hands it to the shared screens as values and
 * callbacks. Login writes the tokens to the store and sets token, which switches VpnApp to its VPN
 * content and starts the per-session effect: it reports the version, fetches the real country and
 * keeps a server message stream open. Expired access tokens are refreshed through the
 * onTokenExpired hook, which runs under a mutex. Logout disconnects, clears the stored session and
 * closes the dialogs.
 */
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import co.touchlab.kermit.Logger
import java.time.Instant
import java.util.Locale
import java.util.prefs.Preferences
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Passed to the VpnConnection, the login screen and the debug snapshot as this program's
 * application id.
 */
const val APPLICATION_ID = "com.cynorio.vpnpro.desktop"

private val appLog = Logger.withTag("VpnProApp")

/**
 * isDark in DesktopApp picks between this palette and DarkColors. The choice is held only in
 * remembered state, so each start opens with the light palette.
 */
private val LightColors = lightColors(
    primary = Color(0xFFB86E00), secondary = Color(0xFF5F5A52), background = Color(0xFFFAF7F2), surface = Color.White,
)
private val DarkColors = darkColors(
    primary = Color(0xFFF5A623), secondary = Color(0xFFB5AEA3), background = Color(0xFF16140F), surface = Color(0xFF24211B),
)

fun main() {
    // All stored state lives in this preferences node under the user root. DesktopStore creates
    // the device id and key pair there on first use.
    val store = DesktopStore(Preferences.userRoot().node("com/cynorio/vpnpro"))
    application {
        // Closing the window exits the whole application. DesktopApp's onExit is the same call,
        // and the settings dialog uses it as its restart action.
        Window(onCloseRequest = ::exitApplication, title = "VPN") {
            DesktopApp(store, onExit = ::exitApplication)
        }
    }
}

/** The whole program on one window: the screens of the first commit, handed their state. */
@Composable
fun DesktopApp(store: DesktopStore, onExit: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The host name is passed to the login screen as the device name. If the lookup throws, the
    // fixed name desktop is used instead.
    val deviceName = remember { runCatching { java.net.InetAddress.getLocalHost().hostName }.getOrDefault("desktop") }
    // One VpnConnection per composition, built from the stored private key. DesktopStore's init
    // has already created the key if it was missing.
    val connection = remember { VpnConnection(store.privateKeyBase64, APPLICATION_ID) }
    // token mirrors store.token in Compose state. Login, refresh and logout each change both,
    // because VpnApp, the effects and the callbacks read only this copy.
    var token by remember { mutableStateOf(store.token) }
    var isDark by remember { mutableStateOf(false) }
    var showDebug by remember { mutableStateOf(false) }
    var dialogError by remember { mutableStateOf<String?>(null) }
    var serverMessage by remember { mutableStateOf<String?>(null) }
    var deviceLimitVisible by remember { mutableStateOf(false) }
    var claiming by remember { mutableStateOf(false) }
    var realCountry by remember { mutableStateOf<String?>(null) }
    var mode by remember { mutableStateOf(ConnectMode.Smart) }
    var sitesListMode by remember { mutableStateOf(SitesListMode.OnlyThese) }
    var showSettings by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }
    // remember runs initAppLocale once per composition, with the saved locale and a callback that
    // writes a chosen locale back to the store.
    remember { initAppLocale(store.locale) { store.locale = it } }

    // Disconnects first, then clears the stored session, then drops token, which sends VpnApp back
    // to login. The dialogs are closed so they are not open at the next login.
    val logout = {
        connection.disconnect()
        store.clearSession()
        token = null
        showProfile = false
        showSettings = false
    }
    // Does nothing while logged out. Otherwise it connects in the composition's scope with the
    // current mode. Errors go to the error dialog, and a device-limit answer opens the device
    // limit dialog.
    val connect: () -> Unit = {
        token?.let { t ->
            scope.launch { connection.connect(t, mode, onError = { dialogError = it }, onDeviceLimit = { deviceLimitVisible = true }) }
        }
    }

    DisposableEffect(Unit) {
        // Makes concurrent callers of the expired-token hook run their refresh one at a time.
        val refreshLock = Mutex()
        // Each caller records the token it saw before waiting for the lock. For example, two
        // requests fail with token A: the first refreshes to B, and the second then finds B, not
        // A, in the store and returns B without a second refresh call.
        onTokenExpired = {
            val stale = store.token
            refreshLock.withLock {
                val current = store.token
                val refresh = store.refreshToken
                // Only an UnauthorizedException from the refresh call logs out. Any other failure
                // returns null and keeps the stored session.
                when {
                    current != stale -> current
                    // With no refresh token stored, there is nothing to refresh, so null is
                    // returned.
                    refresh == null -> null
                    else -> AuthClient.refreshToken(refresh).fold(
                        onSuccess = {
                            store.token = it.token
                            store.refreshToken = it.refreshToken
                            store.refreshTokenExpiration = it.refreshTokenExpiration
                            token = it.token
                            it.token
                        },
                        onFailure = {
                            if (it is UnauthorizedException) logout()
                            null
                        },
                    )
                }
            }
        }
        // On dispose the hook is replaced with one that always returns null, so no refresh writes
        // into a composition that is gone.
        onDispose { onTokenExpired = { null } }
    }

    // Each session: report the version, learn the real country, and listen for server messages.
    LaunchedEffect(token != null) {
        // The effect is keyed on token != null, not on token, so a refresh that changes the token
        // does not restart it; only login and logout do. t is the token at start and is used for
        // the two one-off calls.
        val t = token ?: return@LaunchedEffect
        // The version comes from the vpnpro.version system property, or dev when it is unset.
        launch { DevicesClient.reportVersion(t, System.getProperty("vpnpro.version") ?: "dev", "desktop") }
        launch { realCountry = AuthClient.fetchRealCountryBypassed(t).getOrNull() }
        // The message stream is reopened 5 seconds after each end or failure. token is read anew
        // each round, so a refreshed token is used, and the loop stops once token is null.
        while (true) {
            listenForServerMessages(token ?: break) { serverMessage = it }
            delay(5_000)
        }
    }

    MaterialTheme(colors = if (isDark) DarkColors else LightColors) {
        androidx.compose.material.Surface(color = MaterialTheme.colors.background) {
            VpnApp(
                showDebug = showDebug,
                isLoggedIn = token != null,
                dialogError = dialogError,
                onDialogErrorDismiss = { dialogError = null },
                serverMessage = serverMessage,
                onServerMessageDismiss = { serverMessage = null },
                deviceLimitDialogVisible = deviceLimitVisible,
                claimingDeviceSlot = claiming,
                onClaimDeviceSlot = {
                    claiming = true
                    scope.launch {
                        // With no token an empty string is sent. Either way the device limit
                        // dialog closes: success retries connect, and failure shows the reason in
                        // the error dialog.
                        DevicesClient.claimSlot(token ?: "")
                            .onSuccess { deviceLimitVisible = false; connect() }
                            .onFailure { deviceLimitVisible = false; dialogError = strings().failedToClaimSlot(it.message) }
                        // claiming stays true until the call returns, on success or failure.
                        claiming = false
                    }
                },
                onDeviceLimitDismiss = { deviceLimitVisible = false },
                debugContent = {
                    // Listing the network interfaces once per visit, not on every recomposition.
                    val systemHasIpv6 = remember { systemHasRoutableIpv6() }
                    DebugScreen(
                        status = connection.status,
                        snapshot = DebugSnapshot(
                            deviceId = store.deviceId,
                            applicationId = APPLICATION_ID,
                            clientPublicKeyBase64 = store.publicKeyBase64,
                            hasToken = token != null,
                            refreshTokenStatus = when {
                                store.refreshToken == null -> "absent"
                                // Both sides are epoch seconds. A stored expiration of 0, the
                                // default when none is saved, reads as expired.
                                store.refreshTokenExpiration < Instant.now().epochSecond -> "expired"
                                else -> "valid until ${Instant.ofEpochSecond(store.refreshTokenExpiration)}"
                            },
                            realCountry = realCountry,
                            interfaceName = TUNNEL_INTERFACE,
                            tunnelHandleLabel = (connection.status as? ConnStatus.Connected)?.handle?.toString() ?: "none",
                            wasConnected = connection.wasConnected,
                            systemHasIpv6 = systemHasIpv6,
                            ipv6RoutingStatus = when {
                                !connection.isConnected -> "not connected"
                                // Reached only when connected. Only the first active peer's IPv6
                                // address is checked.
                                connection.activePeers.first().ipv6 != null -> "routed through the tunnel"
                                else -> "not routed"
                            },
                            servers = connection.servers,
                            activePeerRows = connection.activePeers.map { it.zone to "${it.endpoint} -> ${it.ip}" },
                        ),
                        onBack = { showDebug = false },
                    )
                },
                loginContent = {
                    LoginScreen(
                        deviceId = store.deviceId,
                        applicationId = APPLICATION_ID,
                        clientPublicKeyBase64 = store.publicKeyBase64,
                        deviceName = deviceName,
                        isDarkTheme = isDark,
                        onToggleTheme = { isDark = !isDark },
                        onLog = { appLog.i { it } },
                        onSessionEstablished = { accessToken, refreshToken, expiration, countryCode, code ->
                            store.token = accessToken
                            store.refreshToken = refreshToken
                            store.refreshTokenExpiration = expiration
                            store.countryCode = countryCode
                            store.accessCode = code
                            token = accessToken
                        },
                        onError = { dialogError = it },
                        onDebug = { showDebug = true },
                    )
                },
                vpnContent = {
                    VpnScreen(
                        connection = connection,
                        mode = mode,
                        onModeChange = { mode = it },
                        sitesListMode = sitesListMode,
                        onSitesListModeChange = { sitesListMode = it },
                        countryDisplayName = realCountry?.let { Locale("", it).getDisplayCountry(Locale(getCurrentAppLocale().code)) },
                        isDarkTheme = isDark,
                        onToggleTheme = { isDark = !isDark },
                        onConnect = connect,
                        onSettings = { showSettings = true },
                        onProfile = { showProfile = true },
                        onDebug = { showDebug = true },
                        onLanguage = { other ->
                            setAppLocale(other)
                            token?.let { t -> scope.launch { setVpnLocale(t, other) } }
                        },
                    )
                    if (showSettings) {
                        // fetchIpv6Status returns 1 when the first active peer has an IPv6 address
                        // or the system has no routable IPv6, and 0 otherwise.
                        SettingsDialog(
                            isConnected = connection.isConnected,
                            activePeerIps = connection.activePeers.map { it.ip },
                            fetchIpv6Status = {
                                if (connection.activePeers.firstOrNull()?.ipv6 != null || !systemHasRoutableIpv6()) 1 else 0
                            },
                            autostartSupported = true,
                            getAutostartEnabled = { isAutostartEnabled() },
                            setAutostartEnabled = { setAutostart(it) },
                            checkForUpdate = { AppVersionsClient.fetchLatest("desktop") },
                            installUpdate = ::installDesktopUpdate,
                            onRestart = onExit,
                            onDismiss = { showSettings = false },
                        )
                    }
                    if (showProfile) {
                        // rememberProfileData is called inside this if, so the loaded lists and
                        // flags are dropped when the dialog closes and start empty when it opens
                        // again. token is passed as a lambda, so every call uses the current
                        // token.
                        ProfileDialog(
                            hasStoredCode = store.accessCode != null,
                            storedCode = store.accessCode,
                            data = rememberProfileData(token = { token }, onError = { dialogError = it }),
                            currentToken = { token },
                            onLogout = logout,
                            onDismiss = { showProfile = false },
                        )
                    }
                },
            )
        }
    }
}
