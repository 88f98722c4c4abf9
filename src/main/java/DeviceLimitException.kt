/**
 * Exception type whose message defaults to "Device limit reached" when no message is given.
 */
class DeviceLimitException(message: String = "Device limit reached") : Exception(message)
