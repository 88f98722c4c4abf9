/** Every text the screens show; EnStrings and RuStrings implement it, and [strings] picks one. */
interface AppStrings {
    /**
     * Each val is a fixed text in the current language. The fun members below build a text around
     * a value passed in. A new text must be added here and in every implementation, or those
     * implementations stop compiling.
     */
    val welcomeTitle: String
    val startUsing: String
    val loginWithCode: String
    val enterCodeTitle: String
    val loginButton: String
    /**
     * The label of the back button in every VpnDialog header.
     */
    val back: String
    val debug: String
    val checkingCode: String
    val creatingAccount: String
    val noServersAvailable: String
    val accessCodeTitle: String
    val accessCodeBody: String
    val copy: String
    val close: String
    val errorTitle: String
    val ok: String
    val messageTitle: String
    val cancel: String
    val deviceLimitTitle: String
    val deviceLimitMessage: String
    val deviceLimitConfirm: String
    val logOut: String
    val myCode: String
    val devicesButton: String
    val sitesButton: String
    val settingsButton: String
    val exit: String
    val updatingRoutes: String
    val myDevicesTitle: String
    val loading: String
    val noDevices: String
    val noDeviceName: String
    val thisDeviceSuffix: String
    val notAuthorized: String
    val mySitesTitle: String
    val noSites: String
    val addSiteButton: String
    val deleteSite: String
    val sitesModeLabel: String
    val sitesModeOnlyThese: String
    val sitesModeAllExceptThese: String
    val settingsTitle: String
    val autostartLabel: String
    val openSystemVpnSettings: String
    val systemVpnSettingsHint: String
    val profileTitle: String
    val batteryOptTitle: String
    val batteryOptBody: String
    val batteryOptContinue: String
    val batteryOptNotNow: String
    val networkSettingsButton: String
    val networkSettingsTitle: String
    val ipv6LeakProtectionLabel: String
    val enabledLabel: String
    val checkingLabel: String
    val disabledLabel: String
    val notConnectedLabel: String
    val activeServersLabel: String
    val tariffDetailsTitle: String
    val updateDownloading: String
    val updateVerifying: String
    val updateInstalling: String
    val updateInstalledRestart: String
    val upToDateLabel: String
    /**
     * title, description and details read these per ConnectMode. Their when expressions list every
     * mode with no else, so a new mode needs all three texts.
     */
    val modeSmart: String
    val modeByList: String
    val modeFull: String
    val modeSmartDescription: String
    val modeByListDescription: String
    val modeFullDescription: String
    val modeSmartDetails: String
    val modeByListDetails: String
    val modeFullDetails: String
    val captionDisconnected: String
    val captionConnecting: String
    val captionConnected: String
    /**
     * These map one to one onto the ConnStatus cases in ConnStatus.text. statusConnected,
     * statusInterfaceFailed and statusVpnFailed receive the handle or return code that their case
     * carries.
     */
    val statusDisconnected: String
    val statusConnecting: String
    val statusDisconnecting: String
    val statusSearchingServer: String
    val statusNoInternet: String
    val cannotConnectServerNotResponding: String
    val serverNotResponding: String
    val cannotConnectToServer: String
    val unparseableResponse: String
    /**
     * The fallback when a failure has no message, as when deleting a site fails.
     */
    val unexpectedError: String
    val trayShowHide: String
    val trayConnect: String
    val trayDisconnect: String
    /**
     * The reason parameters are nullable because callers pass Throwable.message straight through,
     * and that can be null. Each implementation decides what to show then.
     */
    fun failedToStart(reason: String?): String
    fun failedToLogin(reason: String?): String
    fun failedToClaimSlot(reason: String?): String
    fun autoReconnectCountdown(seconds: Int): String
    fun failedToLoadDevices(reason: String?): String
    fun failedToLoadSites(reason: String?): String
    fun failedToAddSite(reason: String?): String
    fun tariffLabel(label: String): String
    fun tariffDetailType(type: String): String
    fun tariffDetailActive(active: Boolean): String
    fun tariffDetailEndAt(endAt: String): String
    fun tariffDetailLockAt(lockAt: String): String
    fun updateAvailable(version: String): String
    fun cannotUpdateReason(reason: String?): String
    fun yourCountryLabel(country: String): String
    fun connectAttemptSuffix(attempt: Int, max: Int): String
    fun apparentIpLabel(ip: String): String
    fun statusConnected(handle: Int): String
    fun statusInterfaceFailed(rc: Int): String
    fun statusVpnFailed(rc: Int): String
    fun cannotConnectReason(reason: String?): String
    fun cannotDisconnectReason(reason: String?): String
    fun cannotStartServiceReason(reason: String?): String
    /**
     * Receives an HTTP status code, for example 404 from a failed update download, and becomes the
     * failure message of that install.
     */
    fun serverError(code: Int): String
}
