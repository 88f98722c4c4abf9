/*
 * Drives DesktopApp against TestBackend's server. One test checks the peer addresses that each
 * routing mode produces; the other signs a second device into an account whose only slot the first
 * device already holds.
 */
import androidx.compose.ui.test.junit4.createComposeRule
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test

class VpnScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val s = EnStrings

    /**
     * Waits for the given peer list and the enabled label in network settings, then backs out
     * twice and disconnects, so the next call starts disconnected.
     */
    private fun connectAndShowPeers(peers: String) {
        rule.click(s.trayConnect)
        rule.waitForText(s.statusConnected(0))
        rule.click(s.settingsButton)
        rule.click(s.networkSettingsButton)
        rule.waitForText(peers)
        rule.waitForText(s.enabledLabel)
        rule.click(s.back)
        rule.click(s.back)
        rule.click(s.trayDisconnect)
        rule.waitForText(s.statusDisconnected)
    }

    @Test
    fun fullModeUsesOnePeerAndSmartModeAddsTheZonesWithRanges() {
        val store = testStore(signedIn = true)
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.click(s.modeFull)
        connectAndShowPeers("10.66.0.2")
        rule.click(s.modeSmart)
        connectAndShowPeers("10.66.0.2, 10.67.0.2")
    }

    @Test
    fun aSecondDeviceClaimsTheSlotThenConnects() {
        val first = TestBackend.register()
        val second = runBlocking {
            AuthClient.verifyCode(first.code, UUID.randomUUID().toString(), APPLICATION_ID, "a2V5").getOrThrow()
        }
        val store = testStore().apply {
            token = second.token
            refreshToken = second.refreshToken
        }
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.click(s.trayConnect)
        // The second login found the account's single slot taken, so connecting first asks to
        // claim it.
        rule.click(s.deviceLimitConfirm)
        rule.waitForText(s.trayDisconnect)
    }
}
