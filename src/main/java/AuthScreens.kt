/*
 * Builds the Compose sign-in flow: small dialogs for errors, the device limit and a new access
 * code, a formatter for typed codes, and LoginScreen. LoginScreen switches between a welcome view
 * and a code-entry view. Typed or scanned codes go through formatCodeInput into codeFieldState.
 * The login and register helpers receive the same state holders (code field, busy flag, pending
 * registration) so they can read and update them. A registration stored in
 * pendingRegistrationState shows CodeDialog, and closing that dialog passes its tokens to
 * onSessionEstablished.
 */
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

/**
 * Modal error popup whose single OK button and outside-tap both call onDismiss; the title falls
 * back to the localized error title.
 */
@Composable
fun ErrorDialog(
    message: String?,
    onDismiss: () -> Unit,
    title: String = strings().errorTitle,
) {
    // A null message means no dialog, so callers hide it by clearing their message state.
    if (message == null) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { VpnProButton(strings().ok, onClick = onDismiss, compact = true) },
        title = { Text(title) },
        text = { Text(message) },
    )
}

/**
 * Asks the user to confirm an action when the device limit is hit; hidden entirely while visible
 * is false.
 */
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
                // While busy, only confirm is disabled so the request cannot be sent twice; cancel
                // stays usable.
                VpnProButton(s.deviceLimitConfirm, onClick = onConfirm, enabled = !busy, compact = true)
            }
        },
        title = { Text(s.deviceLimitTitle) },
        text = { Text(s.deviceLimitMessage) },
    )
}

/**
 * Normalizes a code by uppercasing, dropping every non-letter or non-digit (dashes and spaces
 * included), keeping at most 16 characters and grouping them by four. For example, "ab12-cd34 ef"
 * becomes "AB12CD34EF" and then "AB12-CD34-EF". Because dashes are stripped before regrouping,
 * formatting an already formatted code returns it unchanged, and empty input gives "".
 */
fun formatCodeInput(raw: String): String = raw
    .uppercase()
    .filter { it.isLetterOrDigit() }
    .take(16)
    .chunked(4)
    .joinToString("-")

/**
 * Shows an access code with a copy button; renders nothing when code is null.
 */
@Composable
fun CodeDialog(code: String?, onDismiss: () -> Unit) {
    if (code == null) return
    // Display and copy both use the formatted form, so only the first 16 letters or digits appear,
    // in dashed groups.
    val formattedCode = formatCodeInput(code)
    val clipboard = LocalClipboardManager.current
    val s = strings()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                // Copying puts the dashed text on the clipboard and leaves the dialog open.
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

suspend fun pushOwnDeviceName(deviceId: String, deviceName: String, authToken: String) {
    // Best effort: a failed rename is ignored.
    DevicesClient.rename(authToken, deviceId, deviceName).onFailure { }
}

/**
 * Entry screen. onSessionEstablished is called from the pending-registration dialog here and is
 * also handed to the code-verification helper.
 */
@Composable
fun LoginScreen(
    deviceId: String,
    applicationId: String,
    clientPublicKeyBase64: String,
    deviceName: String,
    isDarkTheme: Boolean,
    onToggleTheme: () -> Unit,
    onLog: (String) -> Unit,
    onSessionEstablished: (accessToken: String, refreshToken: String, refreshTokenExpiration: Long, countryCode: String?, code: String?) -> Unit,
    onError: (String) -> Unit,
    onDebug: () -> Unit,
    onScanClick: (() -> Unit)? = null,
    scannedCode: String? = null,
) {
    // The State objects are kept alongside their delegates because the helper functions receive
    // the holders themselves, not snapshots.
    val codeFieldState = remember { mutableStateOf(TextFieldValue("")) }
    var codeField by codeFieldState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    var showCodeEntry by remember { mutableStateOf(false) }

    // Runs again only when scannedCode changes, so the same scan value is applied once. The value
    // is stored as given with the caret at the end, and formatting applies on the next edit.
    LaunchedEffect(scannedCode) {
        if (scannedCode != null) {
            showCodeEntry = true
            codeField = TextFieldValue(scannedCode, TextRange(scannedCode.length))
        }
    }

    val pendingRegistrationState = remember { mutableStateOf<RegisterResult?>(null) }
    var pendingRegistration by pendingRegistrationState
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
                // Recomputed only when the title text or primary color changes.
                val title = remember(s.welcomeTitle, accentPrimary) {
                    val t = s.welcomeTitle
                    // The last word gets the accent color. For "Get started", split is 3, so "Get
                    // " stays plain and "started" is colored. With no space, the whole title is
                    // colored. The split is found on the trimmed text, so trailing spaces stay in
                    // the colored part.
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
                // busy is set before the coroutine starts, so both welcome buttons disable
                // immediately in the same frame.
                SubtleTextButton(s.startUsing, onClick = {
                    busy = true
                    scope.launch {
                        registerAndPushDeviceName(
                            deviceId, applicationId, clientPublicKeyBase64, onLog, scope,
                            pendingRegistrationState, deviceName, onError, s, busyState,
                        )
                    }
                }, modifier = Modifier.padding(top = 16.dp))
            } else {
                Text(s.enterCodeTitle, style = MaterialTheme.typography.h6)
                // Each edit is reformatted and the caret is moved to the end, so inserting in the
                // middle still leaves the cursor after the last character.
                TextField(
                    value = codeField,
                    onValueChange = {
                        val formatted = formatCodeInput(it.text)
                        codeField = TextFieldValue(formatted, TextRange(formatted.length))
                    },
                    textStyle = LocalTextStyle.current.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center),
                    placeholder = AuthScreensLambdas.codePlaceholder,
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
                                // Escape clears the field, and returning true consumes the key so
                                // the TextField does not also handle it.
                                codeField = TextFieldValue("")
                                true
                            } else {
                                false
                            }
                        },
                )
                if (onScanClick != null) {
                    // Shown only when the host supplies a scan handler.
                    SubtleTextButton("Scan QR code", onClick = onScanClick, modifier = Modifier.padding(top = 8.dp))
                }
                // Enabled only with non-blank text and no request in flight.
                VpnProButton(s.loginButton, onClick = {
                    busy = true
                    scope.launch {
                        verifyCodeAndPushDeviceName(
                            deviceId, applicationId, clientPublicKeyBase64, codeFieldState, onLog, scope,
                            onSessionEstablished, deviceName, onError, s, busyState,
                        )
                    }
                }, enabled = !busy && codeField.text.isNotBlank(), modifier = Modifier.padding(top = 24.dp))
                // Going back also clears the typed code, so reopening code entry starts empty.
                SubtleTextButton(s.back, onClick = { showCodeEntry = false; codeField = TextFieldValue("") }, modifier = Modifier.padding(top = 16.dp))
            }

            // The status caption follows the current view: checking a code in code entry, creating
            // an account otherwise.
            if (busy) {
                Text(
                    if (showCodeEntry) s.checkingCode else s.creatingAccount,
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
        // The debug entry is hidden in production builds.
        if (environment != Environment.PRODUCTION) {
            SubtleTextButton(s.debug, onClick = onDebug, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp))
        }
        // Flag-less: show the OTHER locale's code; tapping switches to it.
        val other = AppLocale.entries.first { it != getCurrentAppLocale() }
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ThemeToggleButton(isDarkTheme, onToggleTheme)
            // The pill's label is the uppercased code of the locale it switches to.
            LanguagePill(other.code.uppercase(), onClick = { setAppLocale(other) }, modifier = Modifier.padding(start = 6.dp))
        }
    }

    // The dialog appears only while a pending registration carries a code. On dismiss, the state
    // is cleared before forwarding so the dialog cannot fire twice. A registration without a code
    // never shows the dialog, so it does not reach onSessionEstablished through this path.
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
