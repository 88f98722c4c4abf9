import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.isSuccess
import java.io.File
import java.security.MessageDigest

/**
 * Downloads the update, checks its sha256 and hands it to the system installer. A wrong checksum
 * or a failed download fails the install before anything is handed on.
 */
suspend fun installDesktopUpdate(info: AppVersionInfo, onProgress: (UpdateProgress) -> Unit): Result<Unit> = runCatching {
    onProgress(UpdateProgress.DOWNLOADING)
    val response = httpClient.get(info.downloadUrl)
    // The failure message is the localized server error carrying the HTTP status code.
    check(response.status.isSuccess()) { strings().serverError(response.status.value) }
    val bytes = response.readRawBytes()
    onProgress(UpdateProgress.VERIFYING)
    // Lowercase hex, two characters per byte, 64 in all. The comparison ignores case, so an
    // uppercase checksum also matches.
    val sha256 = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    check(sha256.equals(info.sha256, ignoreCase = true)) { "checksum mismatch" }
    onProgress(UpdateProgress.INSTALLING)
    // The file name is whatever follows the last '/' in the download URL.
    SystemInstallerStub.install(info.downloadUrl.substringAfterLast('/'), bytes)
    Unit
}

/** The XDG autostart entry that starts this program at login. */
private val autostartFile: File
    get() = File(System.getenv("XDG_CONFIG_HOME") ?: "${System.getProperty("user.home")}/.config", "autostart/vpnpro.desktop")

/**
 * The presence of the file is the whole setting.
 */
fun isAutostartEnabled(): Boolean = autostartFile.exists()

fun setAutostart(enabled: Boolean) {
    if (!enabled) {
        // Deleting a missing file just returns false, so turning autostart off twice is harmless.
        autostartFile.delete()
        return
    }
    // The Exec line repeats how this process was started: the executable followed by its
    // arguments, joined with spaces.
    val command = ProcessHandle.current().info().let { p ->
        (listOfNotNull(p.command().orElse(null)) + p.arguments().orElse(emptyArray())).joinToString(" ")
    }
    // Creates the autostart directory on first use.
    autostartFile.parentFile.mkdirs()
    autostartFile.writeText("[Desktop Entry]\nType=Application\nName=VPN\nExec=$command\nX-GNOME-Autostart-enabled=true\n")
}
