/**
 * Result of the registration process.
 */
data class RegisterResult(
    /** Access token */
    val token: String,
    /** Country code, may be null */
    val countryCode: String?,
    /** Refresh token for obtaining new access tokens */
    val refreshToken: String,
    /** Expiration of the refresh token */
    val refreshTokenExpiration: Long,
    /** Registration code */
    val code: String
)
