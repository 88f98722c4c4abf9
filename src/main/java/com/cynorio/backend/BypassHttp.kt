package com.cynorio.backend

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.future.await

/**
 * Plain GETs outside the tunnel and outside the shared client, so no token refresh or retry is
 * involved.
 */
object BypassHttp {
    /**
     * A separate client with a 10 s connect limit; each request also has its own 10 s timeout.
     */
    private val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()

    /** The body on a 2xx; otherwise a failure whose message holds "HTTP <code>". */
    suspend fun get(url: String, bearerToken: String): Result<String> = runCatching {
        val request = HttpRequest.newBuilder(URI(url))
            .timeout(Duration.ofSeconds(10))
            .header("Authorization", "Bearer $bearerToken")
            .GET()
            .build()
        val response = client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
        // Any non-2xx status is a failure, redirects included, e.g. 404 gives the message "HTTP
        // 404".
        if (response.statusCode() !in 200..299) throw Exception("HTTP ${response.statusCode()}")
        response.body()
    }
}
