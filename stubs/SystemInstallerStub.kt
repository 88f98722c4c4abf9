// Stand-in for the system package installer: it keeps the verified update file in the program's
// data folder (vpnpro.data, else ~/.local/share/vpnpro) and installs nothing.
import java.io.File

object SystemInstallerStub {
    fun install(fileName: String, bytes: ByteArray): File {
        val dir = File(System.getProperty("vpnpro.data") ?: "${System.getProperty("user.home")}/.local/share/vpnpro", "updates")
        dir.mkdirs()
        return File(dir, fileName).apply { writeBytes(bytes) }
    }
}
