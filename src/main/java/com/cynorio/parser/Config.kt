package com.cynorio.parser

/**
 * A whole wg-quick config: the interface, then one peer block each.
 */
data class Config(
    val interfaceSection: InterfaceSection,
    val peers: List<PeerSection>,
) {
    /** The wg-quick text: `[Interface]`, then each `[Peer]`, with `Key = value` lines. */
    fun asQuickString(): String = buildString {
        section("Interface", interfaceSection.lines())
        peers.forEach { section("Peer", it.lines()) }
    }

    private fun StringBuilder.section(name: String, lines: List<Pair<String, Any?>>) {
        // Sections after the first are preceded by a blank line, e.g. one peer gives the Interface
        // lines, an empty line, then the Peer lines.
        if (isNotEmpty()) append('\n')
        append('[').append(name).append("]\n")
        // A null value drops its whole line rather than printing an empty value.
        lines.forEach { (key, value) -> if (value != null) append(key).append(" = ").append(value).append('\n') }
    }
}
