/*
 * Wraps the backend's device endpoints: listing devices, pushing locale, reporting app version,
 * claiming a slot and renaming a device. Every call sends the token as a Bearer header and returns
 * a Result instead of throwing. Failures are sorted in one order. Timeouts and IOExceptions become
 * localized messages, 401 becomes UnauthorizedException, and any other non-2xx becomes serverError
 * carrying the numeric status. The object holds no state of its own and relies on the shared
 * httpClient, baseUrl, strings() and netLog, so the methods can be called in any order.
 */
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException

object DevicesClient {
    /**
     * Issues a GET and, on a 2xx response, deserializes a DevicesResponse wrapper and returns only
     * its devices list.
     */
    suspend fun list(authToken: String): Result<List<DeviceInfo>> =
        try {
            val response =
                try {
                    httpClient.get("$baseUrl/api/devices") {
                        header("Authorization", "Bearer $authToken")
                    }
                } catch (_: HttpRequestTimeoutException) {
                    // The return exits the whole function, not just this try, so the outer catch
                    // never runs and these transport failures are returned without being logged.
                    return Result.failure(Exception(strings().serverNotResponding))
                } catch (_: IOException) {
                    return Result.failure(Exception(strings().cannotConnectToServer))
                }
            // 401 is tested before isSuccess so callers can tell an expired or rejected token
            // apart from other errors; for example, 401 gives UnauthorizedException while 503
            // gives serverError(503).
            if (response.status == HttpStatusCode.Unauthorized) return Result.failure(UnauthorizedException())
            if (!response.status.isSuccess()) {
                netLog.e { "Devices: list failed, HTTP ${response.status.value}" }
                // The message is built from the numeric code only, so a 404 and a 500 differ just
                // by that number.
                return Result.failure(Exception(strings().serverError(response.status.value)))
            }
            val parsed: DevicesResponse =
                try {
                    response.body()
                } catch (t: Exception) {
                    netLog.e { "Devices: unparseable list response: ${t.message}" }
                    return Result.failure(t)
                }
            Result.success(parsed.devices)
        } catch (e: Exception) {
            netLog.e { "Devices: list failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }

    /**
     * Pushes this device's locale to the backend.
     */
    suspend fun setLocale(
        authToken: String,
        locale: String,
    ): Result<Unit> =
        try {
            val response =
                try {
                    // A PATCH with a JSON body; the contentType call must stay so the serializer
                    // encodes SetLocaleRequest as JSON.
                    httpClient.patch("$baseUrl/api/devices/locale") {
                        contentType(ContentType.Application.Json)
                        header("Authorization", "Bearer $authToken")
                        setBody(SetLocaleRequest(locale))
                    }
                } catch (_: HttpRequestTimeoutException) {
                    return Result.failure(Exception(strings().serverNotResponding))
                } catch (_: IOException) {
                    return Result.failure(Exception(strings().cannotConnectToServer))
                }
            when {
                response.status == HttpStatusCode.Unauthorized -> Result.failure(UnauthorizedException())
                !response.status.isSuccess() -> {
                    netLog.e { "Devices: setLocale failed, HTTP ${response.status.value}" }
                    Result.failure(Exception(strings().serverError(response.status.value)))
                }
                else -> {
                    // Success carries no data; the response body is never read.
                    Result.success(Unit)
                }
            }
        } catch (e: Exception) {
            netLog.e { "Devices: setLocale failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }

    /**
     * Follows the same flow as setLocale, but the JSON body carries both appVersion and platform.
     */
    suspend fun reportVersion(
        authToken: String,
        appVersion: String,
        platform: String,
    ): Result<Unit> =
        try {
            val response =
                try {
                    httpClient.patch("$baseUrl/api/devices/version") {
                        contentType(ContentType.Application.Json)
                        header("Authorization", "Bearer $authToken")
                        setBody(SetVersionRequest(appVersion, platform))
                    }
                } catch (_: HttpRequestTimeoutException) {
                    return Result.failure(Exception(strings().serverNotResponding))
                } catch (_: IOException) {
                    return Result.failure(Exception(strings().cannotConnectToServer))
                }
            when {
                response.status == HttpStatusCode.Unauthorized -> {
                    Result.failure(UnauthorizedException())
                }

                !response.status.isSuccess() -> {
                    netLog.e { "Devices: reportVersion failed, HTTP ${response.status.value}" }
                    Result.failure(Exception(strings().serverError(response.status.value)))
                }

                else -> {
                    Result.success(Unit)
                }
            }
        } catch (e: Exception) {
            netLog.e { "Devices: reportVersion failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }

    /**
     * Claims an additional device slot for the signed-in user.
     * 401 → UnauthorizedException; other failures are returned as failed results.
     */
    suspend fun claimSlot(authToken: String): Result<Unit> =
        try {
            val response =
                try {
                    // A POST with no body, so unlike the PATCH calls it sets no content type.
                    httpClient.post("$baseUrl/api/devices/claim-slot") {
                        header("Authorization", "Bearer $authToken")
                    }
                } catch (_: HttpRequestTimeoutException) {
                    return Result.failure(Exception(strings().serverNotResponding))
                } catch (_: IOException) {
                    return Result.failure(Exception(strings().cannotConnectToServer))
                }
            when {
                response.status == HttpStatusCode.Unauthorized -> {
                    Result.failure(UnauthorizedException())
                }

                !response.status.isSuccess() -> {
                    netLog.e { "Devices: claimSlot failed, HTTP ${response.status.value}" }
                    Result.failure(Exception(strings().serverError(response.status.value)))
                }

                else -> {
                    Result.success(Unit)
                }
            }
        } catch (e: Exception) {
            netLog.e { "Devices: claimSlot failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }

    /**
     * Unlike the other PATCH calls, it returns the updated DeviceInfo parsed from the response. A
     * null name is passed unchanged into RenameDeviceRequest.
     */
    suspend fun rename(
        authToken: String,
        targetDeviceId: String,
        name: String?,
    ): Result<DeviceInfo> =
        try {
            val response =
                try {
                    // targetDeviceId is interpolated directly as the last path segment.
                    httpClient.patch("$baseUrl/api/devices/$targetDeviceId") {
                        contentType(ContentType.Application.Json)
                        header("Authorization", "Bearer $authToken")
                        setBody(RenameDeviceRequest(name))
                    }
                } catch (_: HttpRequestTimeoutException) {
                    return Result.failure(Exception(strings().serverNotResponding))
                } catch (_: IOException) {
                    return Result.failure(Exception(strings().cannotConnectToServer))
                }
            when {
                response.status == HttpStatusCode.Unauthorized -> Result.failure(UnauthorizedException())
                !response.status.isSuccess() -> {
                    netLog.e { "Devices: rename failed, HTTP ${response.status.value}" }
                    Result.failure(Exception(strings().serverError(response.status.value)))
                }
                else -> {
                    // The body is parsed only inside the success branch, so error responses are
                    // never deserialized as DeviceInfo.
                    try {
                        Result.success(response.body<DeviceInfo>())
                    } catch (t: Exception) {
                        netLog.e { "Devices: unparseable rename response: ${t.message}" }
                        // This return leaves the function from inside the when branch, bypassing
                        // the outer catch. A parse failure is therefore logged once, with the
                        // "unparseable" message only.
                        return Result.failure(t)
                    }
                }
            }
        } catch (e: Exception) {
            netLog.e { "Devices: rename failed: ${e::class.simpleName}: ${e.message}" }
            Result.failure(e)
        }
}
