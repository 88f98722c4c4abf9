/*
 * Fetches the latest app version record for a platform over HTTP and turns each outcome into a
 * Result, with failures carrying user-facing messages from strings().
 */
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import java.io.IOException
import kotlinx.coroutines.CancellationException

object AppVersionsClient {
    suspend fun fetchLatest(platform: String): Result<AppVersionInfo> {
        return try {
            try {
                val response = httpClient.get("$baseUrl/api/app-versions/latest?platform=$platform")
                if (!response.status.isSuccess()) {
                    netLog.e { "AppVersions: fetch failed for $platform, HTTP ${response.status.value}" }
                    // A non-2xx status fails before any body parsing, so a 503 becomes a failure
                    // with the message serverError(503).
                    return Result.failure(Exception(strings().serverError(response.status.value)))
                }
                try {
                    Result.success(response.body<AppVersionInfo>())
                } catch (e: Exception) {
                    netLog.e { "AppVersions: unparseable response: ${e.message}" }
                    Result.failure(e)
                }
            } catch (e: HttpRequestTimeoutException) {
                // Timeouts get serverNotResponding; other I/O errors get cannotConnectToServer.
                Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                Result.failure(Exception(strings().cannotConnectToServer))
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation reaches the caller instead of falling into
            // the generic Exception handler below.
            throw e
        } catch (e: Exception) {
            netLog.e { "AppVersions: unexpected error: ${e.message}" }
            Result.failure(Exception(strings().unexpectedError))
        }
    }
}
