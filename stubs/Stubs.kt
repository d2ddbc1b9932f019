// Runs the stand-ins for the app's four outside services on one local HTTP server; none is the real service.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object Stubs {
    private class Mount(val property: String, val prefix: String, val key: String, val handle: Handler)

    private val mounts = listOf(
        Mount("mona.openrouter.base", "/openrouter", "Authorization", LlmStub::handle),
        Mount("mona.elevenlabs.base", "/elevenlabs", "xi-api-key", SpeechStub::handle),
        Mount("mona.whatsapp.base", "/whatsapp/v21.0/PHONE_NUMBER_ID", "Authorization", WhatsAppStub::handle),
        Mount("mona.voiceline.base", "/voiceline", "X-Mona-Key", VoiceLineStub::handle),
    )
    private var server: HttpServer? = null

    /** Starts the server on a free port of 127.0.0.1, once, and points the mona.*.base properties at it. */
    @Synchronized
    fun start() {
        if (server != null) return
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        for (mount in mounts) {
            http.createContext(mount.prefix) { serve(it, mount) }
            System.setProperty(mount.property, "http://127.0.0.1:${http.address.port}${mount.prefix}")
        }
        http.executor = Executors.newFixedThreadPool(8)
        server = http.apply { start() }
    }

    @Synchronized
    fun stop() {
        server?.run {
            stop(0)
            (executor as ExecutorService).shutdownNow()
        }
        server = null
        for (mount in mounts) System.clearProperty(mount.property)
    }

    private fun serve(exchange: HttpExchange, mount: Mount) {
        try {
            val bearer = mount.key == "Authorization"
            val value = exchange.requestHeaders.getFirst(mount.key)?.trim()
            val key = value?.takeIf { !bearer || it.startsWith("Bearer ") }?.removePrefix("Bearer ")
            // Any non-blank key passes here, unlike OpenRouter, ElevenLabs and the WhatsApp Cloud
            // API, which refuse a key they did not issue.
            if (key.isNullOrBlank()) throw HttpError(401, "missing ${mount.key}")
            mount.handle(exchange, exchange.requestURI.path.removePrefix(mount.prefix))
        } catch (e: HttpError) {
            exchange.sendError(e.code, e.message!!)
        } catch (e: JSONException) {
            exchange.sendError(400, "bad JSON: ${e.message}")
        } catch (e: Exception) {
            exchange.sendError(500, e.toString())
        } finally {
            exchange.close()
        }
    }

    private fun HttpExchange.sendError(code: Int, message: String) = send(code, JSONObject().put("error", message))
}

internal typealias Handler = (exchange: HttpExchange, path: String) -> Unit

/** Thrown by a handler to answer with [code] and a short error message. */
internal class HttpError(val code: Int, message: String) : Exception(message)

internal fun HttpExchange.bodyText() = requestBody.readBytes().decodeToString()

internal fun HttpExchange.send(code: Int, body: Any, type: String = "application/json") {
    val bytes = body as? ByteArray ?: body.toString().toByteArray()
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.write(bytes)
}
