/*
 * Renders two modal dialogs on top of VpnDialog. Each dialog swaps pages in place instead of
 * opening new dialogs. SettingsDialog keeps its sub-page, update check result, install step and
 * error in remembered state. The title and back action are both derived from that state on each
 * recomposition, so back first leaves an error or sub-page and only dismisses from the base page.
 * ProfileDialog does the same with a tariff details flag and a ProfilePage value. Its device and
 * site data and their load, close, add and delete callbacks come from the caller through
 * SettingsDialogData. Server timestamps are shown through formatIsoDate, which falls back to the
 * raw string.
 */
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Settings modal: update check and install, a "Network settings" sub-page with the IPv6
 * leak-protection status and the active VPN servers, autostart and the system VPN settings link.
 */
@Composable
fun SettingsDialog(
    isConnected: Boolean,
    activePeerIps: List<String>,
    fetchIpv6Status: suspend () -> Int?,
    autostartSupported: Boolean,
    getAutostartEnabled: suspend () -> Boolean,
    setAutostartEnabled: suspend (Boolean) -> Unit,
    onOpenVpnSettings: (() -> Unit)? = null,
    checkForUpdate: (suspend () -> Result<AppVersionInfo>)?,
    installUpdate: (suspend (AppVersionInfo, (UpdateProgress) -> Unit) -> Result<Unit>)?,
    onRestart: () -> Unit,
    onDismiss: () -> Unit,
) {
    val s = strings()
    // Coroutines launched from this scope, such as autostart writes and the install started by the
    // update row, are cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Starts false and is overwritten by the first LaunchedEffect only when autostart is
    // supported, so the switch can show off briefly before the real value arrives.
    var autostartEnabled by remember { mutableStateOf(false) }
    // The update fields are kept both as State holders and as delegated vars. StartUpdateAction
    // and UpdateProgressIndicator receive the holder objects themselves rather than the values
    // read during this composition.
    val updateInfoState = remember { mutableStateOf<AppVersionInfo?>(null) }
    var updateInfo by updateInfoState
    val updateStepState = remember { mutableStateOf<UpdateProgress?>(null) }
    var updateStep by updateStepState
    val updateDoneState = remember { mutableStateOf(false) }
    var updateDone by updateDoneState
    val updateErrorState = remember { mutableStateOf<String?>(null) }
    var updateError by updateErrorState
    // Set only after a successful check, whether or not it found a different version. Together
    // with a null updateInfo it selects the up-to-date row.
    var updateChecked by remember { mutableStateOf(false) }
    // null is the base settings page. NETWORK switches the dialog body to the network sub-page.
    var settingsPage by remember { mutableStateOf<SettingsPage?>(null) }

    // Once when the dialog opens: read the real autostart state and probe for an update.
    LaunchedEffect(Unit) {
        if (autostartSupported) {
            // This call suspends inside the effect, so the update check below starts only after
            // this read returns.
            autostartEnabled = getAutostartEnabled()
        }
        if (checkForUpdate != null) {
            // A failed check is ignored. updateChecked stays false, so neither the update row nor
            // the "up to date" row appears. The running version itself is no update.
            val info = checkForUpdate()
            info.onSuccess {
                // The check is plain string inequality against the vpnpro.version system property,
                // or "dev" when that property is unset. A result equal to the running version
                // therefore leaves updateInfo null, and only the up-to-date row appears.
                if (it.version != (System.getProperty("vpnpro.version") ?: "dev")) updateInfo = it
                updateChecked = true
            }
        }
    }

    // An update error replaces the dialog content; going back clears it and shows the settings again.
    val inErrorPage = updateError != null
    // The error page takes priority. While an error is set, the network body is hidden even if
    // settingsPage is still NETWORK. Clearing the error reveals whichever page settingsPage still
    // selects.
    val inNetworkPage = !inErrorPage && settingsPage == SettingsPage.NETWORK
    // The title and the back handler are computed from the same two flags, so they always describe
    // the same page.
    val dialogTitle = when {
        inErrorPage -> s.errorTitle
        inNetworkPage -> s.networkSettingsTitle
        else -> s.settingsTitle
    }
    val onDialogBack = when {
        // Back from the error page only clears the message and the dialog stays open. Back from
        // the network page returns to the base page, and only the base page calls onDismiss.
        inErrorPage -> ({ updateError = null })
        inNetworkPage -> ({ settingsPage = null })
        else -> onDismiss
    }

    VpnDialog(
        title = dialogTitle,
        onBack = onDialogBack,
    ) {
        if (inErrorPage) {
            // updateError is non-null whenever inErrorPage is true. The empty fallback only
            // satisfies the type of the delegated var.
            Text(text = updateError ?: "", color = MaterialTheme.colors.onSurface)
        } else if (inNetworkPage) {
            // Remembered inside this branch, so it is dropped when the page is left. Reopening the
            // network page starts again from null, shown as checking, and loads the status anew.
            val ipv6StatusState = remember { mutableStateOf<Int?>(null) }
            val ipv6Status by ipv6StatusState
            LaunchedEffect(Unit) {
                // Keyed on Unit, so it runs once per visit with the isConnected value captured at
                // that moment. It is not rerun when isConnected changes while the page is open.
                // The holder is passed so loadIpv6Status can fill it in.
                loadIpv6Status(isConnected, fetchIpv6Status, ipv6StatusState)
            }

            // IPv6 leak protection status.
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            ) {
                Text(s.ipv6LeakProtectionLabel, color = MaterialTheme.colors.onSurface)
                // null means still loading, 1 maps to enabled in the primary color and 0 to
                // disabled in the error color. Any other value, for example -1 or 2, falls to the
                // not-connected label.
                val (statusText, statusColor) = when (ipv6Status) {
                    null -> s.checkingLabel to MaterialTheme.colors.onSurface
                    1 -> s.enabledLabel to MaterialTheme.colors.primary
                    0 -> s.disabledLabel to MaterialTheme.colors.error
                    else -> s.notConnectedLabel to MaterialTheme.colors.onSurface
                }
                Text(
                    statusText,
                    modifier = Modifier.padding(top = 2.dp),
                    color = statusColor,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // Active VPN servers (peers).
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            ) {
                Text(s.activeServersLabel, color = MaterialTheme.colors.onSurface)
                // An empty peer list reuses the not-connected label. Otherwise entries are joined
                // with a comma and space, so ["x", "y"] shows as "x, y".
                Text(
                    if (activePeerIps.isEmpty()) s.notConnectedLabel else activePeerIps.joinToString(", "),
                    modifier = Modifier.padding(top = 2.dp),
                    color = MaterialTheme.colors.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        } else {
            // Update row: shows the found update and its install progress, or "up to date"
            // once the probe found nothing newer.
            if (checkForUpdate != null) {
                // Copied to a local val so the null check smart-casts. A delegated var cannot be
                // smart-cast.
                val currentUpdateInfo = updateInfo
                if (currentUpdateInfo != null) {
                    // Order sets precedence. updateDone wins over any leftover step, then the
                    // three progress steps follow. The available-version text appears only when no
                    // step is set.
                    val text = when {
                        updateDone -> s.updateInstalledRestart
                        updateStep == UpdateProgress.DOWNLOADING -> s.updateDownloading
                        updateStep == UpdateProgress.VERIFYING -> s.updateVerifying
                        updateStep == UpdateProgress.INSTALLING -> s.updateInstalling
                        else -> s.updateAvailable(currentUpdateInfo.version)
                    }
                    // While a step is set the row gets no click handler, so a second install
                    // cannot be started from it. Once updateDone is true, the click goes to
                    // onRestart instead.
                    val onClick: (() -> Unit)? = when {
                        updateDone -> onRestart
                        updateStep != null -> null
                        else -> StartUpdateAction(
                            installUpdate, scope, updateInfoState, updateStepState, updateDoneState, updateErrorState,
                        )
                    }
                    SettingsRow(
                        icon = { c, sz -> UpdateProgressIndicator(c, sz, updateStepState) },
                        text = text,
                        onClick = onClick,
                    )
                } else if (updateChecked) {
                    // Reached only when the check succeeded and found no differing version. A
                    // failed or pending check shows no update row at all.
                    SettingsRow(
                        icon = SettingsDialogLambdas.upToDateIcon,
                        text = s.upToDateLabel,
                    )
                }
            }

            // This row is always shown. It only sets settingsPage, so back from the network page
            // returns here without dismissing.
            SettingsRow(
                icon = SettingsDialogLambdas.networkSettingsIcon,
                text = s.networkSettingsButton,
                onClick = { settingsPage = SettingsPage.NETWORK },
            )

            if (autostartSupported) {
                // The switch moves at once from local state, and the write runs in the background.
                // Nothing reads the outcome back, so the switch keeps the requested position
                // however the write ends.
                val toggleAutostart: (Boolean) -> Unit = { enabled ->
                    autostartEnabled = enabled
                    scope.launch { setAutostartEnabled(enabled) }
                }
                SettingsRow(
                    icon = SettingsDialogLambdas.autostartIcon,
                    text = s.autostartLabel,
                    trailing = {
                        Switch(
                            checked = autostartEnabled,
                            onCheckedChange = toggleAutostart,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = MaterialTheme.colors.primary,
                                checkedTrackColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
                                uncheckedThumbColor = MaterialTheme.colors.secondary,
                                uncheckedTrackColor = MaterialTheme.colors.secondary.copy(alpha = 0.4f),
                            ),
                        )
                    },
                )
            }

            // The system settings row and its hint appear only when the caller supplies a handler.
            if (onOpenVpnSettings != null) {
                SettingsRow(
                    icon = SettingsDialogLambdas.systemVpnSettingsIcon,
                    text = s.openSystemVpnSettings,
                    onClick = onOpenVpnSettings,
                )
                Text(
                    s.systemVpnSettingsHint,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                    color = MaterialTheme.colors.secondary.copy(alpha = 0.7f),
                    fontSize = 11.sp,
                )
            }

            // Version label at the bottom, not clickable - just an info block.
            Text(
                text = "v${System.getProperty("vpnpro.version") ?: "dev"}",
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                color = MaterialTheme.colors.secondary.copy(alpha = 0.7f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Formats an ISO timestamp as a localized medium date; returns the input unchanged if it can't be parsed. */
private fun formatIsoDate(iso: String): String {
    // Parses an offset-bearing ISO string and converts it to an Instant. It then renders the date
    // in the system default zone, so the shown day can differ from the date part of the string
    // near midnight. Any throwable from building the formatter, parsing or formatting returns iso
    // as is, for example a string with no offset.
    return try {
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(Locale(getCurrentAppLocale().code))
            .withZone(ZoneId.systemDefault())
            .format(OffsetDateTime.parse(iso).toInstant())
    } catch (_: Throwable) {
        iso
    }
}

/**
 * Profile modal: the current tariff (with a details page), the user's sites and devices,
 * the stored access code and "Log out".
 */
@Composable
fun ProfileDialog(
    hasStoredCode: Boolean,
    storedCode: String?,
    data: SettingsDialogData,
    currentToken: () -> String?,
    onLogout: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Destructuring is positional. These names must follow the order of SettingsDialogData's
    // component functions, and reordering either side swaps values of the same type without a
    // compile error.
    val (
        devicesLoading,
        devicesList,
        devicesError,
        onLoadDevices,
        onDevicesClosed,
        sitesLoading,
        sitesList,
        sitesError,
        siteAdding,
        onLoadSites,
        onSitesClosed,
        onAddSite,
        onDeleteSite,
    ) = data
    val s = strings()
    // null until the fetch succeeds. A missing token or a failed fetch leaves it null, which hides
    // the tariff row and blocks the details page.
    var tariff by remember { mutableStateOf<TariffInfo?>(null) }
    // This flag only takes effect while tariff is non-null, as inTariffDetail below requires both.
    var showingTariffDetail by remember { mutableStateOf(false) }
    // null is the base profile page.
    var profilePage by remember { mutableStateOf<ProfilePage?>(null) }
    // New site's domain field for the "My sites" page.
    var newSiteDomain by remember { mutableStateOf("") }
    // Read during composition because a CompositionLocal can't be read inside the click lambda
    // that copies the code.
    val clipboard = LocalClipboardManager.current

    LaunchedEffect(Unit) {
        // Runs once per opening. getOrNull turns any failure into null without setting an error
        // message.
        currentToken()?.let { token ->
            tariff = TariffClient.fetch(token).getOrNull()
        }
    }

    // Detailed tariff info page (only while tariff data is available).
    val inTariffDetail = showingTariffDetail && tariff != null
    val dialogTitle = when {
        inTariffDetail -> s.tariffDetailsTitle
        profilePage == ProfilePage.DEVICES -> s.myDevicesTitle
        profilePage == ProfilePage.SITES -> s.mySitesTitle
        profilePage == ProfilePage.CODE -> s.accessCodeTitle
        else -> s.profileTitle
    }
    val onDialogBack = when {
        inTariffDetail -> ({ showingTariffDetail = false })
        // Leaving Devices or Sites also calls the caller's matching close callback. The code page
        // needs only the local reset.
        profilePage == ProfilePage.DEVICES -> ({ profilePage = null; onDevicesClosed() })
        profilePage == ProfilePage.SITES -> ({ profilePage = null; onSitesClosed() })
        profilePage == ProfilePage.CODE -> ({ profilePage = null })
        else -> onDismiss
    }

    VpnDialog(title = dialogTitle, onBack = onDialogBack) {
        if (inTariffDetail) {
            // Non-null is assured by inTariffDetail, which checked tariff != null in this same
            // composition.
            val t = tariff!!
            Text(s.tariffDetailType(t.type), color = MaterialTheme.colors.onSurface)
            Text(
                s.tariffDetailActive(t.active),
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colors.onSurface,
            )
            // Each optional field is omitted when null, so the visible lines shift up without
            // gaps.
            t.endAt?.let { endAt ->
                Text(
                    s.tariffDetailEndAt(formatIsoDate(endAt)),
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colors.onSurface,
                )
            }
            t.lockAt?.let { lockAt ->
                Text(
                    s.tariffDetailLockAt(formatIsoDate(lockAt)),
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colors.onSurface,
                )
            }
            t.description?.let { description ->
                Text(
                    description,
                    modifier = Modifier.padding(top = 12.dp),
                    color = MaterialTheme.colors.secondary,
                    fontSize = 12.sp,
                )
            }
        } else if (profilePage == ProfilePage.DEVICES) {
            // Branch order sets precedence. Loading hides any stale error or list, and an error
            // hides the list. A null list and an empty list both show the no-devices text.
            when {
                devicesLoading -> {
                    Text(text = s.loading)
                }

                devicesError != null -> {
                    Text(text = s.failedToLoadDevices(devicesError))
                }

                devicesList.isNullOrEmpty() -> {
                    Text(text = s.noDevices)
                }

                else -> {
                    for (device in devicesList) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Missing or blank names fall back to noDeviceName. A name of only
                            // spaces counts as blank. The current device then gets
                            // thisDeviceSuffix appended to whichever name was chosen.
                            val deviceName = device.name?.takeIf { it.isNotBlank() } ?: s.noDeviceName
                            val nameText = buildString {
                                append(deviceName)
                                if (device.isCurrent) append(s.thisDeviceSuffix)
                            }
                            // The weight lets the name take the remaining width and ellipsize, so
                            // the date on the right stays visible.
                            Text(
                                nameText,
                                modifier = Modifier.weight(1f).padding(end = 8.dp),
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // createdAt goes through formatIsoDate, so an unparseable value is
                            // shown as the raw string.
                            Text(
                                formatIsoDate(device.createdAt),
                                color = MaterialTheme.colors.secondary,
                                fontSize = 11.sp,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        } else if (profilePage == ProfilePage.SITES) {
            // Field and button for adding a domain to the user's sites.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Disabled while siteAdding, so the domain can't be edited while an add is
                // reported as in progress.
                TextField(
                    value = newSiteDomain,
                    onValueChange = { newSiteDomain = it },
                    modifier = Modifier
                        .weight(1f)
                        .clip(vpnTextFieldShape)
                        .border(1.dp, vpnBorderColor(), vpnTextFieldShape),
                    placeholder = SettingsDialogLambdas.siteDomainPlaceholder,
                    singleLine = true,
                    shape = vpnTextFieldShape,
                    colors = vpnTextFieldColors(),
                    enabled = !siteAdding,
                )
                // Input is trimmed before sending, so "  abc  " goes out as "abc". Blank or
                // whitespace-only input does nothing, and the field keeps its text.
                SubtleTextButton(
                    text = s.addSiteButton,
                    onClick = {
                        val domain = newSiteDomain.trim()
                        if (domain.isNotEmpty()) {
                            onAddSite(domain)
                            // The field is cleared as soon as the domain is handed to onAddSite,
                            // before the caller reports any result.
                            newSiteDomain = ""
                        }
                    },
                    modifier = Modifier.padding(start = 10.dp),
                )
            }
            Spacer(Modifier.height(8.dp))
            // Same precedence as the devices list: loading first, then error, then empty or null.
            when {
                sitesLoading -> {
                    Text(text = s.loading)
                }

                sitesError != null -> {
                    Text(text = s.failedToLoadSites(sitesError))
                }

                sitesList.isNullOrEmpty() -> {
                    Text(text = s.noSites)
                }

                else -> {
                    for (site in sitesList) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                site.domain,
                                modifier = Modifier.weight(1f).padding(end = 8.dp),
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The whole site object goes straight to onDeleteSite, with no
                            // confirmation step in this dialog.
                            SubtleTextButton(text = s.deleteSite, onClick = { onDeleteSite(site) })
                        }
                    }
                }
            }
        } else if (profilePage == ProfilePage.CODE) {
            // A null storedCode leaves this page blank even when hasStoredCode opened it, because
            // the row and the body check different inputs.
            storedCode?.let { code ->
                val displayCode = formatCodeInput(code)
                Text(
                    text = s.accessCodeBody,
                    color = MaterialTheme.colors.onSurface,
                )
                Text(
                    text = displayCode,
                    modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
                    color = MaterialTheme.colors.primary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace,
                    textAlign = TextAlign.Center,
                )
                // The copied text is the formatted display form returned by formatCodeInput, not
                // the raw storedCode.
                SubtleTextButton(
                    text = s.copy,
                    onClick = { clipboard.setText(AnnotatedString(displayCode)) },
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
        } else {
            // Base page: tariff (clickable row → details page), sites, devices, access code and "Log out".
            tariff?.let { t ->
                SettingsRow(
                    icon = SettingsDialogLambdas.tariffIcon,
                    text = s.tariffLabel(t.label),
                    onClick = { showingTariffDetail = true },
                )
            }
            // The page is switched first and then onLoadSites is called. The page shows whatever
            // loading state the caller reports through data on the next recomposition.
            SettingsRow(
                icon = SettingsDialogLambdas.sitesIcon,
                text = s.sitesButton,
                onClick = { profilePage = ProfilePage.SITES; onLoadSites() },
            )
            // Same order as Sites. onDevicesClosed is later called from the back handler when
            // leaving this page.
            SettingsRow(
                icon = SettingsDialogLambdas.devicesIcon,
                text = s.devicesButton,
                onClick = { profilePage = ProfilePage.DEVICES; onLoadDevices() },
            )
            if (hasStoredCode) {
                SettingsRow(
                    icon = SettingsDialogLambdas.myCodeIcon,
                    text = s.myCode,
                    onClick = { profilePage = ProfilePage.CODE },
                )
            }
            // Log out goes straight to the caller. The dialog does not dismiss itself here.
            SettingsRow(
                icon = SettingsDialogLambdas.logOutIcon,
                text = s.logOut,
                onClick = onLogout,
            )
        }
    }
}
