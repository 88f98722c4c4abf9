/*
 * Listens for server-sent events. listenForServerMessages asks the backend for a Mercure token and
 * builds the hub URL with one topic parameter per granted topic. readEvents streams the response
 * line by line, joins data lines until a blank line ends the event, then decodes the event and
 * passes it on if its type is message. Failures are logged and end the call, and the caller
 * decides whether to reconnect.
 */
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readUTF8Line
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonPrimitive

/**
 * Subscribes to the Mercure topics that the backend grants this session and hands on the data of
 * each event whose type is "message". Returns when the stream ends or fails.
 */
@Suppress("TooGenericExceptionCaught")
suspend fun listenForServerMessages(authToken: String, onMessage: (String) -> Unit) {
    val mercure = MercureClient.fetchToken(authToken).getOrElse { e ->
        netLog.e { "Mercure: no token: ${e.message}" }
        return
    }
    // Each topic is URL-encoded, so a topic a/b becomes topic=a%2Fb, and the parameters are joined
    // with &.
    val url = mercure.mercureUrl + "?" + mercure.topics.joinToString("&") { "topic=" + URLEncoder.encode(it, Charsets.UTF_8) }
    try {
        readEvents(url, mercure.token, onMessage)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        netLog.e { "Mercure: stream failed: ${e::class.simpleName}: ${e.message}" }
    }
}

private suspend fun readEvents(url: String, token: String, onMessage: (String) -> Unit) {
    httpClient.prepareGet(url) {
        header("Authorization", "Bearer $token")
        timeout {
            // Both timeouts are infinite, so a stream that stays quiet for a long time is not cut
            // off.
            requestTimeoutMillis = HttpTimeoutConfig.INFINITE_TIMEOUT_MS
            socketTimeoutMillis = HttpTimeoutConfig.INFINITE_TIMEOUT_MS
        }
    }.execute { response ->
        val channel = response.bodyAsChannel()
        val data = StringBuilder()
        while (true) {
            val line = channel.readUTF8Line() ?: break
            when {
                // The data lines of one event are joined with newlines: data: a followed by data:
                // b gives a, a newline, then b. Other field lines, such as event: or id:, are
                // ignored.
                line.startsWith("data:") -> data.append(if (data.isEmpty()) "" else "\n").append(line.removePrefix("data:").trimStart())
                line.isEmpty() && data.isNotEmpty() -> {
                    runCatching { bypassJson.decodeFromString<MercureEvent>(data.toString()) }
                        .onSuccess { event ->
                            if (event.type == "message") {
                                // A JSON string value is passed without quotes. Any other JSON
                                // value is passed as its JSON text.
                                onMessage((event.data as? JsonPrimitive)?.content ?: event.data.toString())
                            }
                        }
                        .onFailure { netLog.e { "Mercure: unparseable event: $data" } }
                    // Cleared after both success and failure, so the next event starts empty.
                    data.clear()
                }
            }
        }
    }
}
