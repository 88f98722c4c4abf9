import kotlinx.serialization.Serializable

/**
 * A VPN server as the servers call lists it; jc..h4 are the AmneziaWG obfuscation values, absent
 * ones stay null and are left out of the config.
 */
@Serializable
data class ServerInfo(
    val id: String,
    val zone: String,
    val endpoint: String,
    val ip: String,
    val ipv6: String? = null,
    val publicKey: String,
    val presharedKey: String? = null,
    val dns: String? = null,
    val mtu: Int? = null,
    val jc: Int? = null,
    val jmin: Int? = null,
    val jmax: Int? = null,
    val s1: Int? = null,
    val s2: Int? = null,
    val s3: Int? = null,
    val s4: Int? = null,
    val h1: Long? = null,
    val h2: Long? = null,
    val h3: Long? = null,
    val h4: Long? = null,
)
