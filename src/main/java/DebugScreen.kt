/*
 * Renders a read-only diagnostics screen from a ConnStatus and a DebugSnapshot: a header row with
 * a back action, then a scrollable, text-selectable column of labelled sections. Most rows read
 * snapshot fields directly, with booleans, nulls and empty lists turned into readable text. The
 * two optional callbacks each add their button only when supplied. No state is held beyond the
 * scroll position.
 */
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Leaving onOpenIfconfigMe or onShareLog null hides its button; onShareLog also hides the whole
 * Log section.
 */
@Composable
fun DebugScreen(
    status: ConnStatus,
    snapshot: DebugSnapshot,
    onBack: () -> Unit,
    onOpenIfconfigMe: (() -> Unit)? = null,
    onShareLog: (() -> Unit)? = null
) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("Debug", style = MaterialTheme.typography.h6, color = MaterialTheme.colors.onBackground)
            SubtleTextButton("Back", onBack)
        }

        // Wrapping the body lets users select and copy long values such as the device ID or public
        // key.
        SelectionContainer {
            // weight(1f) gives the scrolling column the height left below the header. Scroll comes
            // before padding, so the horizontal padding stays inside the scrolled content.
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
            DebugSection("Network") {
                DebugRow("VPN IPv6 routing", snapshot.ipv6RoutingStatus)
                DebugRow(
                    "System has IPv6",
                    if (snapshot.systemHasIpv6) "yes — may bypass the tunnel" else "no"
                )
                if (onOpenIfconfigMe != null) {
                    SubtleTextButton("Open ifconfig.me (browser)", onClick = onOpenIfconfigMe)
                }
            }
                // These rows come from DebugScreenLambdas.environmentRows, not from snapshot or
                // status.
                DebugSection("Environment", DebugScreenLambdas.environmentRows)
                DebugSection("Device") {
                    DebugRow("Device ID", snapshot.deviceId)
                    DebugRow("Application ID", snapshot.applicationId)
                    DebugRow("Public key", snapshot.clientPublicKeyBase64)
                }
                DebugSection("Auth") {
                    DebugRow("JWT", if (snapshot.hasToken) "present" else "absent")
                    DebugRow("Refresh token", snapshot.refreshTokenStatus)
                    // A null realCountry is shown as "unknown".
                    DebugRow("Real country", snapshot.realCountry ?: "unknown")
                }
                DebugSection("Tunnel") {
                    DebugRow("Interface", snapshot.interfaceName)
                    DebugRow("Handle", snapshot.tunnelHandleLabel)
                    // Status is read from the status parameter, not from the snapshot.
                    DebugRow("Status", status.text())
                    DebugRow("Was connected", snapshot.wasConnected.toString())
                }
                DebugSection("Servers (${snapshot.servers.size})") {
                    // An empty list shows one unlabelled "none cached" row. Otherwise each server
                    // gets one row keyed by zone, with the id cut to its first 8 characters, so
                    // "abcdef123456" shows as "abcdef12…".
                    if (snapshot.servers.isEmpty()) DebugRow("", "none cached")
                    else snapshot.servers.forEach { s ->
                        DebugRow(s.zone, "${s.id.take(8)}… ${s.endpoint} -> ${s.ip}")
                    }
                }
                DebugSection("Active peers (${snapshot.activePeerRows.size})") {
                    // Each entry is destructured into a label and a value, giving one row per peer
                    // entry.
                    if (snapshot.activePeerRows.isEmpty()) DebugRow("", "none (not connected)")
                    else snapshot.activePeerRows.forEach { (label, value) -> DebugRow(label, value) }
                }
                if (onShareLog != null) {
                    DebugSection("Log") {
                        SubtleTextButton("Share log", onClick = onShareLog)
                    }
                }
                // Leaves 24dp of space after the last section at the end of the scroll.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
