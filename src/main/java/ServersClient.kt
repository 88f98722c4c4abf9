/*
 * Performs an authenticated GET on the servers endpoint and folds every outcome into a Result.
 * Timeouts, connection errors, 401, 403, other non-2xx codes and parse failures each map to a
 * distinct failure. A parsed body yields its server list.
 */
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.io.IOException

/** Fetches the list of available servers. */
object ServersClient {

    suspend fun fetch(authToken: String): Result<List<ServerInfo>> {
        return try {
            val response = try {
                httpClient.get("$baseUrl/api/servers") {
                    header("Authorization", "Bearer $authToken")
                }
            } catch (e: HttpRequestTimeoutException) {
                // The return exits fetch directly, so the outer catch never sees or logs transport
                // failures.
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (e: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            when {
                // 401 and 403 are checked before the generic non-success branch so callers receive
                // the typed exceptions.
                response.status == HttpStatusCode.Unauthorized -> Result.failure(UnauthorizedException())
                response.status == HttpStatusCode.Forbidden -> Result.failure(DeviceLimitException())
                !response.status.isSuccess() -> {
                    netLog.e("Servers: fetch failed, HTTP ${response.status.value}")
                    Result.failure(Exception(strings().serverError(response.status.value)))
                }
                else -> try {
                    // A malformed 2xx body becomes the parse message instead of the raw exception.
                    val body = response.body<ServersResponse>()
                    Result.success(body.servers)
                } catch (e: Exception) {
                    netLog.e("Servers: unparseable response: ${e.message}")
                    Result.failure(Exception(strings().unparseableResponse))
                }
            }
        } catch (e: Exception) {
            // Anything else thrown is logged and returned unchanged.
            netLog.e("Servers: fetch failed: ${e::class.simpleName}: ${e.message}")
            Result.failure(e)
        }
    }
}
