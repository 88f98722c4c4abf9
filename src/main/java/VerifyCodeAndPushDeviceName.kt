/*
 * Sends the code typed in codeField to AuthClient.verifyCode. On success it starts a background
 * device-name push with the new token, then hands the token, refresh token, its expiration and the
 * country code to onSessionEstablished, always passing null as the client id. On failure it logs
 * the message, reports a localized error and empties the code field. The busy flag is cleared in
 * both cases.
 */
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun verifyCodeAndPushDeviceName(
    deviceId: String,
    applicationId: String,
    clientPublicKeyBase64: String,
    codeField: MutableState<TextFieldValue>,
    onLog: (String) -> Unit,
    scope: CoroutineScope,
    onSessionEstablished: (token: String, refreshToken: String, refreshTokenExpiration: Long, countryCode: String?, clientId: String?) -> Unit,
    deviceName: String,
    onError: (String) -> Unit,
    s: AppStrings,
    busy: MutableState<Boolean>,
) {
    AuthClient.verifyCode(codeField.value.text, deviceId, applicationId, clientPublicKeyBase64)
        .onSuccess { result ->
            onLog("Login succeeded, countryCode=${result.countryCode}")
            // The device name is pushed in the background without holding up the flow
            scope.launch {
                // The push is only launched here, so onSessionEstablished below runs right away
                // and does not depend on whether the push succeeds.
                pushOwnDeviceName(deviceId, deviceName, result.token)
            }
            onSessionEstablished(result.token, result.refreshToken, result.refreshTokenExpiration, result.countryCode, null)
        }
        .onFailure { error ->
            onLog("Login failed: ${error.message}")
            onError(s.failedToLogin(error.message))
            // A new empty TextFieldValue also resets the cursor and selection, which leaves the
            // field ready for a fresh code.
            codeField.value = TextFieldValue("")
        }
    // This runs whether verification succeeded or failed, after the callback or the field reset.
    busy.value = false
}
