/*
 * Gives each Compose UI test an isolated DesktopStore, optionally signed in with a fresh
 * TestBackend account's tokens. The click helper waits for a text node before clicking it.
 */
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.UUID
import java.util.prefs.Preferences

/** A store of its own for each test, optionally signed in to a new stand-in account as this device. */
fun testStore(signedIn: Boolean = false): DesktopStore {
    // Reading stub forces TestBackend to initialize, which starts its server and registers the
    // hook that deletes the vpnpro-test node, before any store is created.
    TestBackend.stub
    initAppLocale("en") {}
    return DesktopStore(Preferences.userRoot().node("vpnpro-test/${UUID.randomUUID()}")).apply {
        if (signedIn) {
            val session = TestBackend.register(deviceId)
            token = session.token
            refreshToken = session.refreshToken
            refreshTokenExpiration = session.refreshTokenExpiration
            accessCode = session.code
        }
    }
}

/**
 * Fails after 10 seconds if no node with the text appears.
 */
fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeContentTestRule.click(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
}
