// Stand-in for the hosted voice-screening line, for tests and the local start run; not the real service.
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder

object VoiceLineStub {
    private val owners = HashMap<String, JSONObject>()
    private val calls = HashMap<String, MutableList<JSONObject>>()

    /** Files [call] for the owner of [phone], as if the line had just screened it. */
    fun addCall(phone: String, call: JSONObject) = synchronized(this) {
        calls.getOrPut(phone) { mutableListOf() } += call
    }

    fun clear() = synchronized(this) {
        owners.clear()
        calls.clear()
    }

    internal fun handle(exchange: HttpExchange, path: String) {
        val query = form(exchange.requestURI.rawQuery)
        val reply = when ("${exchange.requestMethod} $path") {
            "POST /config" -> {
                val fields = form(exchange.bodyText())
                val phone = fields.need("phone")
                val owner = JSONObject().put("name", fields.need("name"))
                synchronized(this) {
                    for (key in listOf("voice", "brain")) {
                        owner.put(key, fields[key].orEmpty().ifBlank { owners[phone]?.optString(key).orEmpty() })
                    }
                    owners[phone] = owner
                }
                JSONObject()
            }
            "GET /config" -> synchronized(this) {
                JSONObject().put("owner", owners[query.need("phone")] ?: throw HttpError(404, "unknown phone"))
            }
            "GET /calls" -> {
                val phone = exchange.requestHeaders.getFirst("X-Mona-Phone") ?: throw HttpError(400, "no X-Mona-Phone")
                val since = query.need("since").toLongOrNull() ?: throw HttpError(400, "bad since")
                val found = synchronized(this) { calls[phone].orEmpty().filter { it.optLong("at") > since } }
                JSONObject().put("calls", JSONArray(found))
            }
            else -> throw HttpError(404, "no such endpoint")
        }
        exchange.send(200, reply)
    }

    /** Decodes `a=1&b=2`, as in a query or a form-urlencoded body. */
    private fun form(encoded: String?): Map<String, String> = encoded.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { pair ->
            val (key, value) = (pair.split('=', limit = 2) + "").map { URLDecoder.decode(it, Charsets.UTF_8) }
            key to value
        }

    private fun Map<String, String>.need(key: String) = this[key]?.ifBlank { null } ?: throw HttpError(400, "no $key")
}
