/**
 * The server rejected the bearer token (HTTP 401), so callers can tell it from other failures.
 */
class UnauthorizedException : Exception()
