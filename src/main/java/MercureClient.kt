/*
 * Posts the caller's auth token to the Mercure token endpoint and returns a Result instead of
 * throwing. Timeouts, connection errors, a 401, other non-success statuses and unparseable bodies
 * each become their own failure, and only a parsed body becomes success.
 */
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.io.IOException

/**
 * Client for fetching Mercure tokens from the API.
 */
object MercureClient {

    /**
     * Fetch a Mercure token using the user's auth token.
     *
     * @param authToken The user's token for authorization
     * @return Result containing MercureTokenResponse or exception
     */
    suspend fun fetchToken(authToken: String): Result<MercureTokenResponse> {
        return try {
            val response = try {
                httpClient.post("$baseUrl/api/mercure-token") {
                    header("Authorization", "Bearer $authToken")
                }
            } catch (e: HttpRequestTimeoutException) {
                // A timeout gets its own message, separate from other I/O failures.
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            // Checked before the general status check, so a 401 yields UnauthorizedException
            // rather than a generic server error.
            if (response.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }

            if (!response.status.isSuccess()) {
                netLog.e { "Mercure: token request failed, HTTP ${response.status.value}" }
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }

            val token = try {
                // Any parse failure is logged and replaced by a generic message, so the parser's
                // exception never reaches the caller.
                response.body<MercureTokenResponse>()
            } catch (e: Exception) {
                netLog.e { "Mercure: unparseable token response: ${e.message}" }
                return Result.failure(Exception(strings().unparseableResponse))
            }

            Result.success(token)
        } catch (e: Exception) {
            // Catches anything the inner handlers did not, and returns the original exception
            // unchanged.
            netLog.e { "Mercure: token fetch failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }
}
