package com.cynorio.parser

/**
 * One [Peer] block of a wg-quick config; a null preshared key is left out of the text.
 */
data class PeerSection(
    val publicKey: String,
    val endpoint: String,
    val allowedIps: String,
    val presharedKey: String? = null,
) {
    /**
     * The list order sets the text: PublicKey, PresharedKey when set, AllowedIPs, Endpoint.
     */
    internal fun lines(): List<Pair<String, Any?>> = listOf(
        "PublicKey" to publicKey,
        "PresharedKey" to presharedKey,
        "AllowedIPs" to allowedIps,
        "Endpoint" to endpoint,
    )
}
