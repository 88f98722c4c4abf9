/**
 * Groups the access token, optional country code, and refresh token with its expiration.
 */
data class LoginResult(
    val token: String,
    val countryCode: String?,
    val refreshToken: String,
    val refreshTokenExpiration: Long
)
