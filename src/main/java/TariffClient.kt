/*
 * Fetches the caller's tariff over HTTP with a bearer token and returns it wrapped in a Result
 * instead of throwing. Timeouts, connection errors, a 401, other non-2xx statuses and unparseable
 * bodies each become their own failure, with a final catch-all.
 */
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.io.IOException

object TariffClient {

    /**
     * Fetches the current tariff from the backend.
     * Requires a valid authToken (Bearer auth).
     */
    suspend fun fetch(authToken: String): Result<TariffInfo> {
        return try {
            val url = "$baseUrl/api/me/tariff"
            // The timeout catch comes before the IOException catch so a timeout gets its own
            // message, and both return early without reaching the outer catch or its log line.
            val response: HttpResponse = try {
                httpClient.get(url) {
                    header("Authorization", "Bearer $authToken")
                }
            } catch (e: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            when {
                // The 401 check runs before the generic success test so callers receive
                // UnauthorizedException rather than a server-error message.
                response.status == HttpStatusCode.Unauthorized ->
                    return Result.failure(UnauthorizedException())
                !response.status.isSuccess() -> {
                    netLog.e { "Tariff: fetch failed, HTTP ${response.status.value}" }
                    return Result.failure(Exception(strings().serverError(response.status.value)))
                }
            }

            // A deserialization failure is returned as the original exception, not a localized
            // message.
            val tariff = try {
                response.body<TariffInfo>()
            } catch (e: Exception) {
                netLog.e { "Tariff: unparseable response: ${e.message}" }
                return Result.failure(e)
            }

            Result.success(tariff)
        } catch (e: Exception) {
            // Logs the exception's class name and message for anything not handled above.
            netLog.e { "Tariff: fetch failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }
}
