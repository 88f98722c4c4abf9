/**
 * Passes the token and the locale's code to DevicesClient.setLocale, suspending until it returns.
 */
suspend fun setVpnLocale(
    token: String,
    otherLocale: AppLocale,
) {
    DevicesClient.setLocale(token, otherLocale.code)
}
