/*
 * Fetches one zone's range strings over HTTP with a bearer token and returns every handled failure
 * as a Result rather than throwing it. A 401 status, other non-success statuses, undecodable
 * bodies, timeouts and I/O errors each map to a distinct failure.
 */
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.io.IOException

/**
 * Fetches the raw ranges for a single country zone from
 * `/api/country-ranges/{zone}`. The caller is responsible for parsing and
 * merging.
 */
object CountryRangesClient {
    suspend fun fetch(authToken: String, zone: String): Result<List<String>> {
        return try {
            // Escape colons in the zone name before putting it into the URL path.
            val safeZone = zone.replace(":", "%3A")
            val response = httpClient.get {
                url("$baseUrl/api/country-ranges/$safeZone")
                header(HttpHeaders.Authorization, "Bearer $authToken")
            }
            when {
                // Checked before isSuccess so a 401 yields UnauthorizedException instead of the
                // generic server-error message.
                response.status == HttpStatusCode.Unauthorized -> Result.failure(UnauthorizedException())
                !response.status.isSuccess() -> {
                    netLog.e { "CountryRanges: fetch failed for $zone, HTTP ${response.status.value}" }
                    Result.failure(Exception(strings().serverError(response.status.value)))
                }
                else -> try {
                    // Decoding has its own try so a bad body is logged with the zone name.
                    val body = response.body<CountryRangesResponse>()
                    Result.success(body.ranges)
                } catch (e: Exception) {
                    netLog.e { "CountryRanges: unparseable response for $zone: ${e.message}" }
                    Result.failure(e)
                }
            }
        } catch (_: HttpRequestTimeoutException) {
            // This catch must stay above the IOException catch because Ktor's timeout exception
            // extends IOException.
            Result.failure(Exception(strings().serverNotResponding))
        } catch (_: IOException) {
            Result.failure(Exception(strings().cannotConnectToServer))
        } catch (e: Exception) {
            netLog.e { "CountryRanges: fetch failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }
}
