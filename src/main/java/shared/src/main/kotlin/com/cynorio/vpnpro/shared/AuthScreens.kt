package com.cynorio.vpnpro.shared

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun ErrorDialog(
    message: String?,
    onDismiss: () -> Unit,
    title: String = strings().errorTitle,
) {
    // A null message means no dialog, so callers clear the error by passing null.
    if (message == null) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { VpnProButton(strings().ok, onClick = onDismiss, compact = true) },
        title = { Text(title) },
        text = { Text(message) },
    )
}

@Composable
fun DeviceLimitDialog(
    visible: Boolean,
    busy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    if (!visible) return
    val s = strings()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                SubtleTextButton(s.cancel, onClick = onDismiss)
                // Confirm is disabled while busy, but cancel stays available.
                VpnProButton(s.deviceLimitConfirm, onClick = onConfirm, enabled = !busy, compact = true)
            }
        },
        title = { Text(s.deviceLimitTitle) },
        text = { Text(s.deviceLimitMessage) },
    )
}

/**
 * Keeps only letters and digits, uppercased, capped at 16, and grouped in fours. For example "ab12
 * cd34-ef" becomes "AB12-CD34-EF". Input over 16 valid characters is silently cut.
 */
fun formatCodeInput(raw: String): String = raw
    .uppercase()
    .filter { it.isLetterOrDigit() }
    .take(16)
    .chunked(4)
    .joinToString("-")

@Composable
fun CodeDialog(code: String?, onDismiss: () -> Unit) {
    // The dialog is shown only while a code is pending.
    if (code == null) return
    // Formatting the shown code the same way as typed input makes the copied text match what the
    // user would enter.
    val formattedCode = formatCodeInput(code)
    val clipboard = LocalClipboardManager.current
    val s = strings()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                SubtleTextButton(s.copy, onClick = {
                    clipboard.setText(AnnotatedString(formattedCode))
                })
                VpnProButton(s.close, onClick = onDismiss, compact = true)
            }
        },
        title = { Text(s.accessCodeTitle) },
        text = {
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                Text(s.accessCodeBody)
                Text(
                    text = formattedCode,
                    color = MaterialTheme.colors.primary,
                    fontFamily = FontFamily.Monospace,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth(),
                )
            }
        },
    )
}

private suspend fun pushOwnDeviceName(deviceId: String, deviceName: String, authToken: String) {
    // Best effort: a failed rename is ignored.
    DevicesClient.rename(authToken, deviceId, deviceName).onFailure { }
}

@Composable
fun LoginScreen(
    deviceId: String,
    applicationId: String,
    clientPublicKeyBase64: String,
    deviceName: String,
    isDarkTheme: Boolean,
    onToggleTheme: () -> Unit,
    onLog: (String) -> Unit,
    onSessionEstablished: (accessToken: String, refreshToken: String, refreshTokenExpiration: Long, countryCode: String, code: String) -> Unit,
    onError: (String) -> Unit,
    onDebug: () -> Unit,
    onScanClick: (() -> Unit)? = null,
    scannedCode: String? = null,
) {
    var codeField by remember { mutableStateOf(TextFieldValue("")) }
    var busy by remember { mutableStateOf(false) }
    var showCodeEntry by remember { mutableStateOf(false) }

    // A scanned code opens the entry view and places the cursor at the end. The text is not passed
    // through formatCodeInput until the next edit.
    LaunchedEffect(scannedCode) {
        if (scannedCode != null) {
            showCodeEntry = true
            codeField = TextFieldValue(scannedCode, TextRange(scannedCode.length))
        }
    }

    var pendingRegistration by remember { mutableStateOf<RegisterResult?>(null) }
    val scope = rememberCoroutineScope()
    val s = strings()

    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Logo(Modifier.padding(bottom = 32.dp))

            if (!showCodeEntry) {
                val accentPrimary = MaterialTheme.colors.primary
                // Keyed on the title text and accent colour so the styled string is rebuilt after
                // a locale or theme change.
                val title = remember(s.welcomeTitle, accentPrimary) {
                    val t = s.welcomeTitle
                    // Only the last word is coloured. trimEnd stops a trailing space from making
                    // the split point the end of the string. For example "Welcome to VPN" colours
                    // "VPN". A title with no space is coloured whole.
                    val split = t.trimEnd().lastIndexOf(' ')
                    buildAnnotatedString {
                        if (split >= 0) {
                            append(t.substring(0, split + 1))
                            withStyle(SpanStyle(color = accentPrimary)) { append(t.substring(split + 1)) }
                        } else {
                            withStyle(SpanStyle(color = accentPrimary)) { append(t) }
                        }
                    }
                }
                Text(title, textAlign = TextAlign.Center, style = MaterialTheme.typography.h6)
                VpnProButton(s.loginWithCode, onClick = { showCodeEntry = true }, enabled = !busy, modifier = Modifier.padding(top = 24.dp))
                SubtleTextButton(s.startUsing, onClick = {
                    busy = true
                    scope.launch {
                        try {
                            onLog("login: start")
                            when (val loginResult = AuthClient.login(applicationId)) {
                                is CynoRioResult.Error -> onError(s.cannotCreateAccount(loginResult.message))
                                is CynoRioResult.Success -> {
                                    val session = loginResult.data
                                    onLog("login: ok tier=${session.tier} registered=${session.registeredDevice} maxDevices=${session.maxDevices}")

                                    when (tierGate(session.tier)) {
                                        TierGate.ALREADY_REGISTERED_PAID -> {
                                            // An already registered paid device needs no further
                                            // step here; the flow returns without calling
                                            // onSessionEstablished.
                                            if (session.registeredDevice) {
                                                onLog("tier: already Pro + registered → login directly")
                                                return@launch
                                            }
                                            // Without both counts the seat check cannot run, so
                                            // the flow stops instead of registering a device on a
                                            // paid account.
                                            if (session.devices == null || session.maxDevices == null) {
                                                onError(s.cannotVerifyLicense)
                                                onLog("tier: already Pro but no device information returned")
                                                return@launch
                                            }
                                            onLog("tier: already Pro, not registered → device seat check")
                                            // Equal counts already mean no free seat, so ">="
                                            // reports the limit rather than the not-registered
                                            // message.
                                            if (session.devices >= session.maxDevices) {
                                                onError(s.deviceLimitReached(session.devices, session.maxDevices))
                                                onLog("tier: device limit reached devices=${session.devices} max=${session.maxDevices}")
                                            } else {
                                                onError(s.deviceLimitNotRegistered(session.devices, session.maxDevices))
                                            }
                                            return@launch
                                        }
                                        TierGate.ALLOW_REGISTER -> Unit
                                    }

                                    onLog("register: start")
                                    when (val registerResult = AuthClient.register(session.accessToken, deviceId, clientPublicKeyBase64)) {
                                        is CynoRioResult.Error -> onError(s.cannotCreateTunnelKey(registerResult.message))
                                        is CynoRioResult.Success -> {
                                            val firstConfig = registerResult.data.configs.firstOrNull()
                                            val access = session.accessCode
                                            // Both the first config and the access code are needed
                                            // to build the pending registration; if either is
                                            // missing nothing is stored and no dialog appears.
                                            if (firstConfig == null || access == null) {
                                                onError(s.cannotLoadCredentials)
                                                onLog("register: incomplete response")
                                                return@launch
                                            }

                                            // The rename runs in its own coroutine so a slow or
                                            // failing request never delays showing the access
                                            // code.
                                            scope.launch { pushOwnDeviceName(deviceId, deviceName, session.accessToken) }

                                            pendingRegistration = RegisterResult(
                                                token = session.accessToken,
                                                refreshToken = session.refreshToken,
                                                refreshTokenExpiration = session.refreshTokenExpiration,
                                                countryCode = firstConfig.countryCode,
                                                code = access,
                                            )
                                        }
                                    }
                                }
                            }
                        } finally {
                            // Resetting in finally clears busy on every early return and on
                            // exceptions, so the buttons never stay disabled.
                            busy = false
                        }
                    }
                }, modifier = Modifier.padding(top = 16.dp))
            } else {
                Text(s.enterCodeTitle, style = MaterialTheme.typography.h6)
                TextField(
                    value = codeField,
                    onValueChange = {
                        val formatted = formatCodeInput(it.text)
                        codeField = TextFieldValue(formatted, TextRange(formatted.length))
                    },
                    textStyle = LocalTextStyle.current.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center),
                    placeholder = { Text("XXXX-XXXX-XXXX-XXXX") },
                    singleLine = true,
                    enabled = !busy,
                    shape = vpnTextFieldShape,
                    colors = vpnTextFieldColors(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp)
                        .clip(vpnTextFieldShape)
                        .border(1.dp, vpnBorderColor(), vpnTextFieldShape)
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                                codeField = TextFieldValue("")
                                true
                            } else {
                                false
                            }
                        },
                )
                if (onScanClick != null) {
                    SubtleTextButton("Scan QR code", onClick = onScanClick, modifier = Modifier.padding(top = 8.dp))
                }
                VpnProButton(s.loginButton, onClick = {
                    busy = true
                    scope.launch {
                        try {
                            // Dashes and spaces are stripped before sending, so the value is the
                            // raw 16-character code, not the XXXX-XXXX display form.
                            val normalized = codeField.text.trim().replace(" ", "").replace("-", "").uppercase()
                            if (normalized.isEmpty()) { onError(s.enterCodeFirst); return@launch }
                            onLog("redeem: start")
                            when (val login = AuthClient.login(applicationId, accessCode = normalized)) {
                                is CynoRioResult.Error -> onError(s.loginFailed(login.message))
                                is CynoRioResult.Success -> {
                                    val session = login.data
                                    onLog("redeem: success registered=${session.registeredDevice} licenseExpired=${session.licenseExpired}")
                                    val newCode = session.accessCode
                                    // A redeemed code must yield a fresh access code on an
                                    // unregistered, unexpired licence; any other combination is
                                    // reported as an already-used code and no session is opened.
                                    if (session.registeredDevice || newCode == null || session.licenseExpired) {
                                        onError(s.codeAlreadyUsed)
                                        onLog("redeem: invalid state")
                                        return@launch
                                    }
                                    scope.launch { pushOwnDeviceName(deviceId, deviceName, session.accessToken) }
                                    onSessionEstablished(
                                        session.accessToken,
                                        session.refreshToken,
                                        session.refreshTokenExpiration,
                                        "INFO",
                                        newCode,
                                    )
                                }
                            }
                        } finally {
                            // Same reset as the account path, covering the empty-code early return
                            // as well.
                            busy = false
                        }
                    }
                }, enabled = !busy && codeField.text.isNotBlank(), modifier = Modifier.padding(top = 24.dp))
                // Going back also clears the typed code so a later return starts empty.
                SubtleTextButton(s.back, onClick = { showCodeEntry = false; codeField = TextFieldValue("") }, modifier = Modifier.padding(top = 16.dp))
            }

            // One caption serves both flows; which text shows depends on whether the code entry
            // view is open.
            if (busy) {
                Text(
                    if (showCodeEntry) s.checkingCode else s.creatingAccount,
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
        // The debug entry point is hidden in production builds.
        if (environment != Environment.PRODUCTION) {
            SubtleTextButton(s.debug, onClick = onDebug, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp))
        }
        // Flag-less: show the OTHER locale's code; tapping switches to it.
        val other = AppLocale.entries.first { it != currentAppLocale }
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ThemeToggleButton(isDarkTheme, onToggleTheme)
            LanguagePill(other.code.uppercase(), onClick = { setAppLocale(other) }, modifier = Modifier.padding(start = 6.dp))
        }
    }

    // The session is only handed on after the user dismisses the access-code dialog, so the code
    // is shown at least once before the screen moves on. The state is cleared before the callback
    // so a second dismiss cannot establish the session twice.
    CodeDialog(pendingRegistration?.code, onDismiss = {
        val reg = pendingRegistration
        pendingRegistration = null
        if (reg != null) {
            onSessionEstablished(
                reg.token,
                reg.refreshToken,
                reg.refreshTokenExpiration,
                reg.countryCode,
                reg.code,
            )
        }
    })
}
