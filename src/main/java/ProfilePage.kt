/**
 * Sub-pages of the profile modal; entries and ordinal follow declaration order.
 */
enum class ProfilePage { DEVICES, SITES, CODE }
