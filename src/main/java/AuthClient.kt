import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.SerializationException
import java.io.IOException
import kotlinx.coroutines.CancellationException

/**
 * Broad catches and early returns out of nested try blocks are how these calls turn every failure
 * into a Result instead of an exception.
 */
@Suppress("TooGenericExceptionCaught", "ReturnCount")
object AuthClient {

    /**
     * Verifies an activation code with the Auth Service.
     * POST {baseUrl}/api/login
     *
     * Error messages sent by the server are passed through as they are;
     * transport and fallback messages come from [strings].
     *
     * @return A Result containing LoginResult on success, or an Exception with a user-friendly error message.
     */
    suspend fun verifyCode(
        code: String,
        deviceId: String,
        applicationId: String,
        publicKey: String
    ): Result<LoginResult> {
        // Outer catch-all: verifyCode's contract is to return Result.failure with a
        // user-facing message instead of throwing, also for exceptions that the
        // transport try/catches below miss. Cancellation alone is rethrown.
        return try {
            // A return inside this inner try leaves verifyCode itself, not just this expression.
            // Only transport failures are mapped here; anything else reaches the outer catch.
            val response: HttpResponse = try {
                httpClient.post("$baseUrl/api/login") {
                    contentType(ContentType.Application.Json)
                    setBody(VerifyCodeRequest(
                        code = code,
                        deviceId = deviceId,
                        applicationId = applicationId,
                        publicKey = publicKey
                    ))
                }
            } catch (e: HttpRequestTimeoutException) {
                // The timeout catch stays above the IOException catch because Ktor's timeout
                // exception extends IOException. In the other order, a timeout would show "cannot
                // connect" instead of "not responding".
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            if (response.status.isSuccess()) {
                // Never show raw exception text; it is only logged.
                // A 200 whose body does not parse (proxy error page, schema drift)
                // lands here rather than in the generic catch and gets its own
                // message instead of "unexpected error".
                return try {
                    // Decoding sits inside this try, so a schema mismatch becomes
                    // unparseableResponse rather than unexpectedError.
                    val verifyCodeResponse = response.body<VerifyCodeResponse>()
                    Result.success(
                        LoginResult(
                            token = verifyCodeResponse.token,
                            countryCode = verifyCodeResponse.countryCode,
                            refreshToken = verifyCodeResponse.refreshToken,
                            refreshTokenExpiration = verifyCodeResponse.refreshTokenExpiration
                        )
                    )
                } catch (e: Exception) {
                    netLog.e { "Login: unparseable 200 response: ${e.message}" }
                    Result.failure(Exception(strings().unparseableResponse))
                }
            } else {
                // An unexpected status's error body may not parse either
                // (gateway/proxy HTML, schema drift) — fall back to an
                // HTTP-status message instead of the generic catch.
                val errorBody = try {
                    response.body<ErrorResponse>()
                } catch (e: Exception) {
                    netLog.e { "Login: unexpected HTTP ${response.status.value}, unparseable body" }
                    return Result.failure(Exception(strings().serverError(response.status.value)))
                }
                // The server's error text becomes the user-facing message unchanged. A parsed body
                // with an empty error field yields an empty message.
                return Result.failure(Exception(errorBody.error))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            netLog.e { "Login: unexpected failure: ${e::class.simpleName}: ${e.message}" }
            Result.failure(Exception(strings().unexpectedError))
        }
    }

    /**
     * Registers a new device and issues device credentials + activation code.
     * POST {baseUrl}/api/register
     *
     * Error messages sent by the server are passed through as they are (see
     * [verifyCode]); transport and fallback messages come from [strings].
     *
     * @return a [RegisterResult] carrying the access JWT, the server country,
     *         the refresh token, and the one-time activation code; or an
     *         Exception with a user-facing message.
     */
    suspend fun register(
        deviceId: String,
        applicationId: String,
        publicKey: String
    ): Result<RegisterResult> {
        // Outer catch-all keeps the never-throws contract, mirroring verifyCode.
        return try {
            // This works the same way as verifyCode: only timeout and IOException are mapped, and
            // the return exits register.
            val response: HttpResponse = try {
                httpClient.post("$baseUrl/api/register") {
                    contentType(ContentType.Application.Json)
                    setBody(RegisterRequest(
                        deviceId = deviceId,
                        applicationId = applicationId,
                        publicKey = publicKey
                    ))
                }
            } catch (e: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            if (response.status.isSuccess()) {
                // Never show raw exception text; it is only logged. Unparseable
                // 200s get their own message (proxy error page, schema drift).
                return try {
                    // The activation code arrives in the response's code field and is exposed as
                    // code. Renaming either side breaks the mapping.
                    val registerResponse = response.body<RegisterResponse>()
                    Result.success(
                        RegisterResult(
                            token = registerResponse.token,
                            countryCode = registerResponse.countryCode,
                            refreshToken = registerResponse.refreshToken,
                            refreshTokenExpiration = registerResponse.refreshTokenExpiration,
                            code = registerResponse.code
                        )
                    )
                } catch (e: Exception) {
                    netLog.e { "Register: unparseable 200 response: ${e.message}" }
                    Result.failure(Exception(strings().unparseableResponse))
                }
            } else {
                // Non-success status — mirror verifyCode's handling of an
                // unparseable error body.
                val errorBody = try {
                    response.body<ErrorResponse>()
                } catch (e: Exception) {
                    netLog.e { "Register: unexpected HTTP ${response.status.value}, unparseable body" }
                    return Result.failure(Exception(strings().serverError(response.status.value)))
                }
                return Result.failure(Exception(errorBody.error))
            }
        } catch (e: Exception) {
            netLog.e { "Register: unexpected failure: ${e::class.simpleName}: ${e.message}" }
            Result.failure(Exception(strings().unexpectedError))
        }
    }

    /**
     * Refreshes the access token using the stored refresh token.
     * POST {baseUrl}/api/token/refresh
     */
    suspend fun refreshToken(refreshToken: String): Result<RefreshResponse> {
        // Unlike verifyCode and register, this outer catch returns the original exception rather
        // than a localized message. Callers see the raw type and text.
        return try {
            val response: HttpResponse = try {
                httpClient.post("$baseUrl/api/token/refresh") {
                    contentType(ContentType.Application.Json)
                    setBody(RefreshRequest(refreshToken = refreshToken))
                }
            } catch (e: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            // 401 means the server rejected the refresh token; it is reported as
            // UnauthorizedException so callers can tell it apart from transient
            // failures (other statuses, network errors).
            if (response.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }

            // This check must stay after the 401 check. Otherwise a rejected refresh token would
            // be reported as a generic serverError, and callers could not tell it from a transient
            // failure.
            if (!response.status.isSuccess()) {
                netLog.e { "refreshToken: unexpected HTTP ${response.status.value}" }
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }
            // This has no local try, so a 2xx body that does not decode reaches the outer catch.
            // It is returned as that SerializationException or other exception.
            Result.success(response.body<RefreshResponse>())
        } catch (e: Exception) {
            netLog.e { "refreshToken: unexpected failure: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }

    /**
     * Fetches the device's real (non-VPN) egress country via the API server's
     * bypass route ([bypassGet] on [bypassBaseUrl]).
     */
    suspend fun fetchRealCountryBypassed(authToken: String): Result<String> {
        return try {
            // bypassGet already returns a Result, so its failures arrive here as values. The outer
            // catch only sees exceptions thrown while handling them.
            val body = bypassGet("$bypassBaseUrl/api/me/ip", authToken).getOrElse { e ->
                // bypassGet reports a rejected token as a failure whose message
                // contains "HTTP 401"; surface it as UnauthorizedException like
                // the other calls do.
                if (e.message?.contains("HTTP 401") == true) {
                    return Result.failure(UnauthorizedException())
                }
                netLog.e { "fetchRealCountryBypassed failed: ${e.message}" }
                return Result.failure(e)
            }

            // Decode failures are logged with the raw body and returned as a failure.
            try {
                // Only the country code is returned; any other fields of MeIpResponse are dropped.
                // For example, a body whose countryCode is "DE" yields Result.success("DE").
                Result.success(
                    bypassJson.decodeFromString<MeIpResponse>(body).countryCode
                        ?: throw SerializationException("no countryCode in $body")
                )
            } catch (e: SerializationException) {
                netLog.e { "fetchRealCountryBypassed: unparseable response: $body" }
                Result.failure(e)
            }
        } catch (e: Exception) {
            netLog.e { "fetchRealCountryBypassed: unexpected failure: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }

    /**
     * Fetches the device's apparent IP and country (`ip` and `countryCode`)
     * via the ordinary endpoint.
     * GET {baseUrl}/api/me/ip
     */
    suspend fun fetchApparentIp(authToken: String): Result<MeIpResponse> {
        return try {
            val response: HttpResponse = try {
                httpClient.get("$baseUrl/api/me/ip") {
                    header("Authorization", "Bearer $authToken")
                }
            } catch (e: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            // A 401 is tested before the generic non-success branch so that callers receive
            // UnauthorizedException. This matches refreshToken and replaceServer.
            if (response.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }
            if (!response.status.isSuccess()) {
                netLog.e { "fetchApparentIp failed, HTTP ${response.status.value}" }
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }
            // An unparseable body (e.g. an HTML error page) is returned as a
            // failure instead of being thrown.
            try {
                // The decoded MeIpResponse is returned whole, including the ip field, unlike
                // fetchRealCountryBypassed.
                Result.success(response.body<MeIpResponse>())
            } catch (e: Exception) {
                netLog.e { "fetchApparentIp: unparseable response: ${e.message}" }
                Result.failure(e)
            }
        } catch (e: Exception) {
            netLog.e { "fetchApparentIp: unexpected failure: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }

    /**
     * Asks the API server to replace the device's server for [zone], giving
     * [reason].
     * POST {baseUrl}/api/replace-server
     */
    suspend fun replaceServer(authToken: String, zone: String, reason: String): Result<Unit> {
        return try {
            // The bearer token is sent as given. An empty authToken still produces an
            // "Authorization: Bearer " header, and the server's answer decides the outcome.
            val response: HttpResponse = try {
                httpClient.post("$baseUrl/api/replace-server") {
                    contentType(ContentType.Application.Json)
                    header("Authorization", "Bearer $authToken")
                    setBody(ReplaceServerRequest(zone = zone, reason = reason))
                }
            } catch (e: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            // This check stays ahead of isSuccess for the same reason as in refreshToken: token
            // rejection must remain distinguishable from other HTTP errors.
            if (response.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }
            if (!response.status.isSuccess()) {
                netLog.e { "replaceServer: unexpected HTTP ${response.status.value}" }
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }
            // The response body is never read. Any 2xx status counts as success whatever the
            // server returns.
            Result.success(Unit)
        } catch (e: Exception) {
            netLog.e { "replaceServer: unexpected failure: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }
}
