/*
 * Drives the whole desktop UI through a Compose test rule against the test backend and checks what
 * each flow leaves in the store. The flows are sign-up, code login, profile pages, updates, pushed
 * messages, language switching, token refresh, log-out and the debug screen. Every lookup uses
 * English strings, so the app must start in English. Tests that set system properties point them
 * at temp folders or clear them afterwards.
 */
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.Rule
import org.junit.Test

class DesktopAppTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Text lookups use the English table, so a test that switches language must look up later text
     * in that locale's table.
     */
    private val s = EnStrings

    @Test
    fun getStartedShowsTheAccessCodeThenTheVpnScreen() {
        val store = testStore()
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.click(s.startUsing)
        rule.waitForText(s.accessCodeTitle)
        rule.click(s.close)
        rule.waitForText(s.trayConnect)
        assertNotNull(store.token)
        // Registering through the UI stores both a token and the 16-character access code.
        assertEquals(16, store.accessCode?.length)
    }

    @Test
    fun codeLoginShowsTheServersMessageForAWrongCode() {
        val account = TestBackend.register()
        val store = testStore()
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.click(s.loginWithCode)
        rule.onNode(hasSetTextAction()).performTextInput("wrong-code")
        rule.click(s.loginButton)
        rule.waitForText(s.failedToLogin("Invalid access code"))
        // After a failed login, the code field is emptied, so the next input starts clean.
        rule.onNode(hasSetTextAction()).assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        rule.click(s.ok)
        rule.onNode(hasSetTextAction()).performTextInput(account.code.lowercase())
        rule.click(s.loginButton)
        rule.waitForText(s.trayConnect)
        // A code login stores no access code, unlike registration.
        assertNull(store.accessCode)
    }

    @Test
    fun profileSitesDevicesAndLogOut() {
        val store = testStore(signedIn = true)
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.click(s.profileTitle)
        rule.waitForText(s.tariffLabel("Free"))
        rule.click(s.sitesButton)
        rule.waitForText(s.noSites)
        rule.onNode(hasSetTextAction()).performTextInput("example.org")
        rule.click(s.addSiteButton)
        rule.waitForText("example.org")
        rule.click(s.deleteSite)
        rule.waitForText(s.noSites)
        rule.click(s.back)
        rule.click(s.devicesButton)
        // Matched as a substring because the current device's entry carries this suffix after its
        // name.
        rule.waitForText(s.thisDeviceSuffix, substring = true)
        rule.click(s.back)
        rule.click(s.logOut)
        rule.waitForText(s.startUsing)
        assertNull(store.token)
    }

    @Test
    fun settingsInstallsTheUpdateOrSaysUpToDate() {
        val dataDir = kotlin.io.path.createTempDirectory().toFile()
        // The update is written under this temp data folder, where the 1.1.0 file is expected to
        // be 1024 bytes.
        System.setProperty("vpnpro.data", dataDir.path)
        val store = testStore(signedIn = true)
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.click(s.settingsButton)
        rule.click(s.updateAvailable("1.1.0"))
        rule.waitForText(s.updateInstalledRestart)
        assertTrue(File(dataDir, "updates/vpnclient-1.1.0-desktop.bin").length() == 1024L)
        rule.click(s.back)
        // Setting the reported version to 1.1.0 makes settings show up to date. The finally block
        // clears it so later tests see the default version.
        System.setProperty("vpnpro.version", "1.1.0")
        try {
            rule.click(s.settingsButton)
            rule.waitForText(s.upToDateLabel)
        } finally {
            System.clearProperty("vpnpro.version")
        }
    }

    @Test
    fun aPublishedMessageShowsAndTheLanguagePillSwitches() {
        val store = testStore(signedIn = true)
        rule.setContent { DesktopApp(store, onExit = {}) }
        val publish = java.net.http.HttpRequest.newBuilder(java.net.URI("$baseUrl/.well-known/mercure"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(java.net.http.HttpRequest.BodyPublishers.ofString("topic=devices/${store.deviceId}&data=" +
                java.net.URLEncoder.encode("""{"type":"message","data":"Maintenance at noon"}""", Charsets.UTF_8)))
            .build()
        // Publishes again every 100 ms for up to ten seconds, so a message sent before the app has
        // subscribed does not fail the test.
        rule.waitUntil(10_000) {
            java.net.http.HttpClient.newBuilder().version(java.net.http.HttpClient.Version.HTTP_1_1).build()
                .send(publish, java.net.http.HttpResponse.BodyHandlers.discarding())
            Thread.sleep(100)
            rule.onAllNodesWithText("Maintenance at noon").fetchSemanticsNodes().isNotEmpty()
        }
        rule.click(s.ok)
        // The pill switches the UI to Russian and saves "ru" as the locale.
        rule.click("RU")
        rule.waitForText(RuStrings.trayConnect)
        assertEquals("ru", store.locale)
    }

    @Test
    fun aStaleTokenIsRefreshedAndStored() {
        // Starts with a stale access token, which the app must replace before the VPN screen
        // shows.
        val store = testStore(signedIn = true).apply { token = "stale" }
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.waitUntil(10_000) { store.token != "stale" }
        rule.waitForText(s.trayConnect)
        assertNotNull(store.token)
    }

    @Test
    fun aRejectedRefreshLogsOut() {
        // A revoked refresh token sends the app back to the start screen and clears the stored
        // refresh token.
        val store = testStore(signedIn = true).apply { token = "stale"; refreshToken = "revoked" }
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.waitForText(s.startUsing)
        assertNull(store.refreshToken)
    }

    @Test
    fun debugScreenFromTheLoginScreenAndBack() {
        val store = testStore()
        rule.setContent { DesktopApp(store, onExit = {}) }
        rule.click(s.debug)
        // The debug screen is reachable from the login screen and shows the store's device id.
        rule.waitForText(store.deviceId)
        rule.click("Back")
        rule.waitForText(s.startUsing)
    }
}
