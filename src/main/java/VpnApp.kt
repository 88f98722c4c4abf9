/*
 * Shows exactly one screen, chosen by priority, and then lays three dialogs over it. The caller
 * supplies the state and the callbacks that drive each dialog.
 */
import androidx.compose.runtime.Composable

@Composable
fun VpnApp(
    showDebug: Boolean,
    isLoggedIn: Boolean,
    dialogError: String?,
    onDialogErrorDismiss: () -> Unit,
    serverMessage: String?,
    onServerMessageDismiss: () -> Unit,
    deviceLimitDialogVisible: Boolean,
    claimingDeviceSlot: Boolean,
    onClaimDeviceSlot: () -> Unit,
    onDeviceLimitDismiss: () -> Unit,
    debugContent: @Composable () -> Unit,
    loginContent: @Composable () -> Unit,
    vpnContent: @Composable () -> Unit,
) {
    // Order matters: when showDebug is true, debugContent is shown even if isLoggedIn is also
    // true.
    when {
        showDebug -> debugContent()
        isLoggedIn -> vpnContent()
        else -> loginContent()
    }

    // Both ErrorDialogs are placed after the screen and receive their nullable messages unchanged.
    ErrorDialog(
        message = dialogError,
        onDismiss = onDialogErrorDismiss,
    )

    // This is the same dialog type as above, but with the localized messageTitle for server
    // messages.
    ErrorDialog(
        message = serverMessage,
        onDismiss = onServerMessageDismiss,
        title = strings().messageTitle,
    )

    // The dialog's busy flag comes straight from claimingDeviceSlot.
    DeviceLimitDialog(
        visible = deviceLimitDialogVisible,
        busy = claimingDeviceSlot,
        onConfirm = onClaimDeviceSlot,
        onDismiss = onDeviceLimitDismiss,
    )
}
