import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import java.util.prefs.Preferences

/**
 * What the desktop program keeps between runs, in java.util.prefs: the device id, the X25519 key
 * pair (raw 32-byte keys in base64, as wg-quick writes them), the session and the language.
 */
class DesktopStore(private val prefs: Preferences) {
    /**
     * Generated and saved on the first run, then read back unchanged on every later run.
     */
    val deviceId: String = prefs.get("deviceId", null) ?: UUID.randomUUID().toString().also { prefs.put("deviceId", it) }
    val publicKeyBase64: String
    val privateKeyBase64: String

    init {
        // A key pair is generated only when no private key is stored, and the public key is
        // written alongside it.
        if (prefs.get("privateKey", null) == null) {
            val pair = KeyPairGenerator.getInstance("X25519").generateKeyPair()
            // The raw keys are the last 32 bytes of the X.509 and PKCS#8 encodings.
            prefs.put("publicKey", Base64.getEncoder().encodeToString(pair.public.encoded.takeLast(32).toByteArray()))
            prefs.put("privateKey", Base64.getEncoder().encodeToString(pair.private.encoded.takeLast(32).toByteArray()))
        }
        // The empty default applies only when the key is absent, and the init block above makes
        // sure both keys are stored.
        publicKeyBase64 = prefs.get("publicKey", "")
        privateKeyBase64 = prefs.get("privateKey", "")
    }

    var token: String? by Pref("token")
    var refreshToken: String? by Pref("refreshToken")
    /**
     * Epoch seconds. The value is 0 when never set, and the debug screen compares it with the
     * current epoch second.
     */
    var refreshTokenExpiration: Long
        get() = prefs.getLong("refreshTokenExpiration", 0)
        set(value) = prefs.putLong("refreshTokenExpiration", value)
    var countryCode: String? by Pref("countryCode")
    var accessCode: String? by Pref("accessCode")
    var locale: String? by Pref("locale")

    fun clearSession() {
        // The device id, the keys and the language survive logout, so the same device identity is
        // reused on the next login.
        listOf("token", "refreshToken", "refreshTokenExpiration", "countryCode", "accessCode").forEach(prefs::remove)
    }

    private inner class Pref(private val key: String) {
        operator fun getValue(thisRef: Any?, property: Any?): String? = prefs.get(key, null)
        operator fun setValue(thisRef: Any?, property: Any?, value: String?) {
            // Storing null removes the key, so the getter returns null again instead of an empty
            // string.
            if (value == null) prefs.remove(key) else prefs.put(key, value)
        }
    }
}
