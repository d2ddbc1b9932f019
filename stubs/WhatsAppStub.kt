// Stand-in for WhatsApp Cloud API message sending, for tests and the local start run; not the real service.
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

object WhatsAppStub {
    private val inboxes = HashMap<String, MutableList<String>>()
    private var sent = 0

    /** The text bodies sent to [recipient], oldest first. */
    fun messagesTo(recipient: String): List<String> = synchronized(this) { inboxes[recipient].orEmpty().toList() }

    fun clear() = synchronized(this) { inboxes.clear() }

    /** `POST /messages`: keeps the text body for its recipient. */
    internal fun handle(exchange: HttpExchange, path: String) {
        if (exchange.requestMethod != "POST" || path != "/messages") throw HttpError(404, "no such endpoint")
        val message = JSONObject(exchange.bodyText())
        val to = message.opt("to") as? String
        val body = message.optJSONObject("text")?.opt("body") as? String
        if (to.isNullOrBlank() || body.isNullOrEmpty()) throw HttpError(400, "to and text.body are required")
        val id = synchronized(this) {
            inboxes.getOrPut(to) { mutableListOf() } += body
            ++sent
        }
        exchange.send(200, JSONObject().put("messages", JSONArray().put(JSONObject().put("id", "wamid.$id"))))
    }
}
