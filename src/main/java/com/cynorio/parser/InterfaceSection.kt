/*
 * Holds the fields of a wg-quick [Interface] block. Config.asQuickString writes them using
 * lines(), skipping null values.
 */
package com.cynorio.parser

/**
 * The [Interface] block of a wg-quick config; null values are left out of the text.
 */
data class InterfaceSection(
    val privateKey: String,
    val address: String,
    val dns: String? = null,
    val mtu: Int? = null,
    val excludedApplicationIds: List<String>? = null,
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
) {
    /**
     * Sets the key spelling and line order used in the text. Excluded application ids are joined
     * with ", ", so a list of one id gives the id alone.
     */
    internal fun lines(): List<Pair<String, Any?>> = listOf(
        "PrivateKey" to privateKey,
        "Address" to address,
        "DNS" to dns,
        "MTU" to mtu,
        "ExcludedApplications" to excludedApplicationIds?.joinToString(", "),
        "Jc" to jc,
        "Jmin" to jmin,
        "Jmax" to jmax,
        "S1" to s1,
        "S2" to s2,
        "S3" to s3,
        "S4" to s4,
        "H1" to h1,
        "H2" to h2,
        "H3" to h3,
        "H4" to h4,
    )
}
