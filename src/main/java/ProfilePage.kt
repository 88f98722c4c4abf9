/**
 * Visible only within this file; entries and ordinal follow declaration order.
 */
private enum class ProfilePage { DEVICES, SITES, CODE }
