import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.UUID
import java.util.prefs.Preferences

/** A store of its own for each test, optionally already signed in to a stand-in account. */
fun testStore(session: RegisterResult? = null): DesktopStore {
    TestBackend.stub
    initAppLocale("en") {}
    return DesktopStore(Preferences.userRoot().node("vpnpro-test/${UUID.randomUUID()}")).apply {
        session?.let {
            token = it.token
            refreshToken = it.refreshToken
            refreshTokenExpiration = it.refreshTokenExpiration
            accessCode = it.code
        }
    }
}

fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeContentTestRule.click(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
}
