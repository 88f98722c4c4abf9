/*
 * Fetches bypass ranges with a bearer-token GET and reports failures as a Result failure rather
 * than throwing them. Timeouts and I/O errors become localized messages, 401 becomes
 * UnauthorizedException, other non-success statuses become a localized server error, and body
 * parsing errors are returned unchanged.
 */
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.io.IOException

object BypassRangesClient {

    suspend fun fetch(authToken: String): Result<BypassRangesResponse> {
        return try {
            val res = try {
                httpClient.get(baseUrl + "/api/servers/bypass-ranges") {
                    header("Authorization", "Bearer $authToken")
                }
            } catch (e: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            // 401 is checked before isSuccess so callers can tell an expired token apart from
            // other HTTP errors.
            if (res.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }
            if (!res.status.isSuccess()) {
                netLog.e { "BypassRanges: fetch failed, HTTP ${res.status.value}" }
                return Result.failure(Exception(strings().serverError(res.status.value)))
            }

            try {
                Result.success(res.body<BypassRangesResponse>())
            } catch (e: Exception) {
                netLog.e { "BypassRanges: unparseable response: ${e.message}" }
                Result.failure(e)
            }
        } catch (e: Exception) {
            netLog.e { "BypassRanges: fetch failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }
}
