/**
 * Supplies every English user-facing text required by AppStrings as one shared singleton, so all
 * callers read the same instances. Plain properties return fixed text. Functions build their text
 * by interpolating the arguments with Kotlin string templates, without any formatting,
 * pluralisation or range checks. The comment banners group the entries by the screen or subsystem
 * their names point to, and the same banner name can appear more than once when properties and
 * functions of one group are split. Any member added to AppStrings must be overridden here as
 * well, or this object will not compile.
 */
object EnStrings : AppStrings {
    // === Welcome ===
    override val welcomeTitle = "Your connection is private."
    override val startUsing = "Get started"
    override val loginWithCode = "Log in with a code"

    // === LoginCode ===
    override val enterCodeTitle = "Enter code"
    override val loginButton = "Log in"
    override val back = "Back"
    override val debug = "Debug"
    override val checkingCode = "Checking code..."
    override val creatingAccount = "Creating account..."
    override val noServersAvailable = "No servers available"

    // === AccessCodeScreen ===
    override val accessCodeTitle = "Your access code"
    override val accessCodeBody = "This is the only way to log in from another device or recover access after reinstalling. It's saved on this device (Settings → My code), but it's worth saving it somewhere else too — take a photo or copy it now."
    override val copy = "Copy"
    override val close = "Close"

    // === Alerts ===
    override val errorTitle = "Error"
    override val ok = "OK"
    override val messageTitle = "Message"
    override val cancel = "Cancel"

    // === Device limit conflict ===
    override val deviceLimitTitle = "Device limit reached"
    override val deviceLimitMessage =
        "Your plan doesn't have a free device slot, and this device isn't currently active. Leave only this device connected?"
    override val deviceLimitConfirm = "Use only this device"

    // === Home ===
    override val logOut = "Log out"
    override val myCode = "My code"
    override val devicesButton = "Devices"
    override val sitesButton = "Sites"
    override val settingsButton = "Settings"
    override val exit = "Exit"
    override val updatingRoutes = "Updating routes — please wait"

    // === Devices ===
    override val myDevicesTitle = "My devices"
    override val loading = "Loading..."
    override val noDevices = "No devices"
    override val noDeviceName = "No name"
    /**
     * Starts with a space, so it can be appended straight after a device name with no extra
     * separator. For example, "Phone" followed by this suffix gives "Phone (this one)".
     */
    override val thisDeviceSuffix = " (this one)"
    override val notAuthorized = "Not authorized"

    // === Sites ===
    override val mySitesTitle = "My sites"
    override val noSites = "No sites"
    override val addSiteButton = "Add"
    override val deleteSite = "Delete"
    override val sitesModeLabel = "Mode"
    /**
     * These two labels use the words Whitelist and Blacklist, which modeByListDescription and
     * modeByListDetails explain by name. Renaming a label means those two texts must change as
     * well.
     */
    override val sitesModeOnlyThese = "Whitelist"
    override val sitesModeAllExceptThese = "Blacklist"

    // === Settings ===
    override val settingsTitle = "Settings"
    override val autostartLabel = "Launch on startup"
    override val openSystemVpnSettings = "Open system VPN settings"
    override val systemVpnSettingsHint = "There: \u201cAlways-on VPN\u201d keeps the tunnel started automatically, and its own \u201cBlock connections without VPN\u201d switch blocks all traffic whenever the tunnel is down."
    override val profileTitle = "Profile"
    override val batteryOptTitle = "Allow background activity"
    /**
     * The \n\n puts a blank line between the explanation and the instruction, and the quoted
     * option is wrapped in curly quotes through escapes.
     */
    override val batteryOptBody = "To keep the VPN connected while the screen is off or after a restart, allow Tunnelo to run without battery restrictions.\n\nOn the next screen, choose \u201cNo restrictions\u201d."
    override val batteryOptContinue = "Continue"
    override val batteryOptNotNow = "Not now"
    override val networkSettingsButton = "Network"
    override val networkSettingsTitle = "Network settings"
    override val ipv6LeakProtectionLabel = "IPv6 leak protection"
    override val enabledLabel = "Enabled"
    override val checkingLabel = "Checking\u2026"
    override val disabledLabel = "Not active"
    override val notConnectedLabel = "Not connected"
    override val activeServersLabel = "VPN servers in use"
    override val tariffDetailsTitle = "Plan details"
    override val updateDownloading = "Downloading update\u2026"
    override val updateVerifying = "Verifying\u2026"
    override val updateInstalling = "Installing\u2026"
    override val updateInstalledRestart = "Updated — tap to restart"
    override val upToDateLabel = "You're on the latest version"

    // === RoutingMode ===
    override val modeSmart = "Smart"
    override val modeByList = "By list"
    override val modeFull = "Full"
    override val modeSmartDescription = "Smart mode. Every site is handled by our internal algorithms, in the best way possible."
    override val modeByListDescription = "Whitelist: only those sites use VPN. Blacklist: all except them."
    override val modeFullDescription = "All traffic goes through VPN, no exceptions."
    override val modeSmartDetails =
        "Smart mode of the service — every site is handled by our internal algorithms, each one connected in the best way possible for it."
    override val modeByListDetails =
        "You pick the sites yourself, in the Sites section, then choose Whitelist or Blacklist. Whitelist: only those sites use VPN, everything else goes direct. Blacklist: everything EXCEPT those sites uses VPN — they go direct, everything else is tunneled."
    override val modeFullDetails =
        "All device traffic goes through VPN, no exceptions. Maximum protection, but can be slower."

    // === Connection captions ===
    override val captionDisconnected = "Tap to connect."
    override val captionConnecting = "Establishing your tunnel…"
    override val captionConnected = "Connection established."

    // === Tunnel status ===
    override val statusDisconnected = "Disconnected"
    override val statusConnecting = "Connecting..."
    override val statusDisconnecting = "Disconnecting..."
    override val statusSearchingServer = "Looking for server..."
    override val statusNoInternet = "Looking for internet..."
    override val cannotConnectServerNotResponding = "Failed to connect: server not responding"

    // === API errors ===
    override val serverNotResponding = "Server is not responding"
    override val cannotConnectToServer = "Could not connect to the server"
    override val unparseableResponse = "Invalid server response"
    override val unexpectedError = "Unexpected error"

    // === Tray ===
    override val trayShowHide = "Show/Hide"
    override val trayConnect = "Connect"
    override val trayDisconnect = "Disconnect"

    // === Functional strings ===
    override fun failedToStart(reason: String?) = "Failed to start: $reason"
    override fun failedToLogin(reason: String?) = "Failed to log in: $reason"
    override fun failedToClaimSlot(reason: String?) = "Couldn't free up a device slot: $reason"
    /**
     * seconds is inserted as given, with no plural handling. For example,
     * autoReconnectCountdown(1) gives "Reconnecting automatically in 1...", and zero or negative
     * values pass through unchanged.
     */
    override fun autoReconnectCountdown(seconds: Int) = "Reconnecting automatically in $seconds..."
    override fun failedToLoadDevices(reason: String?) = "Failed to load: $reason"
    override fun failedToLoadSites(reason: String?) = "Failed to load: $reason"
    override fun failedToAddSite(reason: String?) = "Failed to add: $reason"

    override fun tariffLabel(label: String) = "Plan: $label"
    override fun tariffDetailType(type: String) = "Type: $type"
    /**
     * Maps the boolean to a word instead of printing true or false. For example,
     * tariffDetailActive(false) gives "Active: no".
     */
    override fun tariffDetailActive(active: Boolean) = "Active: ${if (active) "yes" else "no"}"
    override fun tariffDetailEndAt(endAt: String) = "Ends: $endAt"
    override fun tariffDetailLockAt(lockAt: String) = "Locks: $lockAt"
    override fun updateAvailable(version: String) = "Update available: $version"
    override fun cannotUpdateReason(reason: String?) = "Couldn't update: $reason"
    override fun yourCountryLabel(country: String) = "Your country: $country"
    /**
     * Produces only the parenthesised part, with no leading space, and does not check that attempt
     * is at most max. For example, connectAttemptSuffix(2, 3) gives "(attempt 2 of 3)".
     */
    override fun connectAttemptSuffix(attempt: Int, max: Int) = "(attempt $attempt of $max)"
    override fun apparentIpLabel(ip: String) = "Your IP: $ip"

    // === Tunnel status ===
    override fun statusConnected(handle: Int) = "Connected"
    /**
     * rc is printed in decimal exactly as received. For example, statusInterfaceFailed(-1) gives
     * "Failed to create interface (rc=-1)", and statusVpnFailed formats its code the same way.
     */
    override fun statusInterfaceFailed(rc: Int) = "Failed to create interface (rc=$rc)"
    override fun statusVpnFailed(rc: Int) = "Failed to start VPN (rc=$rc)"

    // === Service errors ===
    override fun cannotConnectReason(reason: String?) = "Failed to connect: $reason"
    override fun cannotDisconnectReason(reason: String?) = "Failed to disconnect: $reason"
    override fun cannotStartServiceReason(reason: String?) = "Couldn't start the VPN service: $reason"

    // === API errors ===
    override fun serverError(code: Int) = "Server error ($code)"
}
