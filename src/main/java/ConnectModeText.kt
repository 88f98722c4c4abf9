/** The mode's pill label, used as the title of its details dialog. */
fun title(mode: ConnectMode): String = when (mode) {
    // Each function calls strings() on every call, so the result follows the current language.
    // None has an else branch, so a new ConnectMode must be added to all three.
    ConnectMode.Smart -> strings().modeSmart
    ConnectMode.ByList -> strings().modeByList
    ConnectMode.Full -> strings().modeFull
}

/** The short text under the mode pills. */
fun description(mode: ConnectMode): String = when (mode) {
    ConnectMode.Smart -> strings().modeSmartDescription
    ConnectMode.ByList -> strings().modeByListDescription
    ConnectMode.Full -> strings().modeFullDescription
}

/** The long text of the mode's details dialog. */
fun details(mode: ConnectMode): String = when (mode) {
    ConnectMode.Smart -> strings().modeSmartDetails
    ConnectMode.ByList -> strings().modeByListDetails
    ConnectMode.Full -> strings().modeFullDetails
}
