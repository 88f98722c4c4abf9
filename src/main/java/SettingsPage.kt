/**
 * Names the settings pages; NETWORK is its only entry.
 */
enum class SettingsPage {
    NETWORK
}
