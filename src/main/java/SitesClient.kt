/*
 * Wraps the three sites endpoints (list, add, delete) and returns a Result instead of throwing.
 * Each call sends the caller's token as a Bearer Authorization header and sorts the outcome the
 * same way: a timeout or I/O failure becomes a localized connection message, 401 becomes
 * UnauthorizedException, any other non-2xx status becomes a server-error message with the status
 * code, and an unreadable body becomes an unparseable-response message. Any other exception is
 * logged and returned as it was thrown. The object keeps no state of its own between calls.
 */
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException

object SitesClient {

    suspend fun list(authToken: String): Result<List<SiteInfo>> {
        return try {
            // Only the request sits in this inner try, and its catches return from the whole
            // function.
            val response = try {
                httpClient.get("$baseUrl/api/sites") {
                    header("Authorization", "Bearer $authToken")
                }
            } catch (_: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (_: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            // This check must come before isSuccess, because 401 is not a success code and would
            // otherwise become a generic server error that callers could not tell apart by type.
            if (response.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }
            if (!response.status.isSuccess()) {
                netLog.e { "Sites: list failed, HTTP ${response.status.value}" }
                // For example, a 503 response yields serverError(503), with the code also written
                // to the log.
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }

            val data = try {
                response.body<SitesResponse>()
            } catch (e: Exception) {
                // The parser's message goes only to the log, while the caller gets the localized
                // text.
                netLog.e { "Sites: unparseable list response: ${e.message}" }
                return Result.failure(Exception(strings().unparseableResponse))
            }
            Result.success(data.sites)
        } catch (e: Exception) {
            netLog.e { "Sites: list failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }

    /**
     * Posts the domains as a JSON body and expects the reply in the same shape as list.
     */
    suspend fun add(authToken: String, domains: List<String>): Result<List<SiteInfo>> {
        return try {
            val response = try {
                httpClient.post("$baseUrl/api/sites") {
                    contentType(ContentType.Application.Json)
                    header("Authorization", "Bearer $authToken")
                    setBody(AddSitesRequest(domains))
                }
            } catch (_: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (_: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            if (response.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }
            if (!response.status.isSuccess()) {
                netLog.e { "Sites: add failed, HTTP ${response.status.value}" }
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }

            val data = try {
                response.body<SitesResponse>()
            } catch (e: Exception) {
                netLog.e { "Sites: unparseable add response: ${e.message}" }
                return Result.failure(Exception(strings().unparseableResponse))
            }
            Result.success(data.sites)
        } catch (e: Exception) {
            netLog.e { "Sites: add failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }

    suspend fun delete(authToken: String, siteId: String): Result<Unit> {
        return try {
            val response = try {
                // The siteId is placed into the path as given, without encoding.
                httpClient.delete("$baseUrl/api/sites/$siteId") {
                    header("Authorization", "Bearer $authToken")
                }
            } catch (_: HttpRequestTimeoutException) {
                return Result.failure(Exception(strings().serverNotResponding))
            } catch (_: IOException) {
                return Result.failure(Exception(strings().cannotConnectToServer))
            }

            if (response.status == HttpStatusCode.Unauthorized) {
                return Result.failure(UnauthorizedException())
            }
            if (!response.status.isSuccess()) {
                netLog.e { "Sites: delete failed, HTTP ${response.status.value}" }
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }
            // A delete reply is never read, so any 2xx status counts as success whatever its body.
            Result.success(Unit)
        } catch (e: Exception) {
            netLog.e { "Sites: delete failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
    }
}
