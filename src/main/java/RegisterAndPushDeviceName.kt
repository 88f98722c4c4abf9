/*
 * Runs the registration step by calling AuthClient.register. On success it logs the country code,
 * stores the result in pendingRegistration and starts a background push of the device name using
 * the returned token. On failure it logs the message and reports a localized error through
 * onError. The busy flag is cleared after either outcome.
 */
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun registerAndPushDeviceName(
    deviceId: String,
    applicationId: String,
    clientPublicKeyBase64: String,
    onLog: (String) -> Unit,
    scope: CoroutineScope,
    pendingRegistration: MutableState<RegisterResult?>,
    deviceName: String,
    onError: (String) -> Unit,
    s: AppStrings,
    busy: MutableState<Boolean>,
) {
    AuthClient.register(deviceId, applicationId, clientPublicKeyBase64)
        .onSuccess { registerResult ->
            onLog("Register succeeded, countryCode=${registerResult.countryCode}")
            // The result is stored before the push is launched, so storing it never waits on that
            // network call.
            pendingRegistration.value = registerResult
            // The device name is pushed in the background without holding up the flow
            scope.launch {
                pushOwnDeviceName(deviceId, deviceName, registerResult.token)
            }
        }
        .onFailure { error ->
            onLog("Register failed: ${error.message}")
            onError(s.failedToStart(error.message))
        }
    // This runs after both branches. The launched push may still be in flight at this point.
    busy.value = false
}
