import co.touchlab.kermit.Logger

import com.cynorio.backend.BypassHttp

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.plugin
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json

import java.util.Locale

import kotlinx.serialization.json.Json

val netLog = Logger.withTag("VpnProNetwork")

/** Decodes the bodies of [bypassGet], which bypass [httpClient] and its ContentNegotiation. */
val bypassJson = Json { ignoreUnknownKeys = true }

/**
 * Taken from VPNPRO_ENV (or the vpnpro.env system property), matched case-insensitively
 * against [Environment] names; falls back to [Environment.LOCAL].
 */
val environment: Environment by lazy {
    val raw = System.getenv("VPNPRO_ENV")
        ?: System.getProperty("vpnpro.env")
    // An unset variable or an unrecognised value both fall back to LOCAL without any error.
    Environment.entries.firstOrNull { it.name == raw?.uppercase(Locale.ROOT) } ?: Environment.LOCAL
}

/**
 * VPNPRO_AUTH_BASE_URL if set, otherwise the environment's default base URL.
 */
val baseUrl: String by lazy {
    // Evaluated on first access, so a missing URL throws there rather than at startup.
    System.getenv("VPNPRO_AUTH_BASE_URL")
        ?: environment.defaultBaseUrl
        ?: error("No base URL for VPNPRO_ENV=$environment - it isn't deployed yet. Set VPNPRO_AUTH_BASE_URL explicitly to point at it.")
}

val bypassBaseUrl: String by lazy {
    // Falls back to the shared base URL unless overridden.
    System.getenv("VPNPRO_BYPASS_BASE_URL")
        ?: baseUrl
}

/**
 * Replaceable so a different implementation can be swapped in; defaults to [BypassHttp].
 */
var bypassGet: suspend (url: String, bearerToken: String) -> Result<String> = { url, bearerToken ->
    BypassHttp.get(url, bearerToken)
}

/**
 * Invoked by [httpClient]'s token-refresh interceptor whenever an authenticated call
 * gets a 401. Returns the fresh token, or null if no new token could be obtained -- in which
 * case the original 401 response is returned unchanged. Defaults to returning null.
 */
var onTokenExpired: suspend () -> String? = { null }

/** Shared client; retries authenticated requests once with a refreshed token on 401. */
val httpClient: HttpClient = HttpClient(OkHttp) {
    install(ContentNegotiation) {
        json(Json { ignoreUnknownKeys = true })
    }
    install(HttpTimeout) {
        requestTimeoutMillis = 10_000
    }
    // Non-2xx responses come back as responses instead of throwing, so the 401 check below can
    // run; callers must check status themselves.
    expectSuccess = false
}.also { client ->
    client.plugin(HttpSend).intercept { request ->
        val originalCall = execute(request)
        if (originalCall.response.status != HttpStatusCode.Unauthorized) return@intercept originalCall
        // no Authorization header means there is no token to refresh
        if (request.headers[HttpHeaders.Authorization] == null) return@intercept originalCall

        // Only one retry: if the retried request also gets a 401, that response is returned as it
        // is.
        val newToken = onTokenExpired() ?: return@intercept originalCall
        // Remove before appending, or the retried request would carry both the stale and the fresh
        // Authorization values.
        request.headers.remove(HttpHeaders.Authorization)
        request.headers.append(HttpHeaders.Authorization, "Bearer $newToken")
        execute(request)
    }
}
