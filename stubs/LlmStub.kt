// Stand-in for the OpenRouter chat-completions API, for tests and the local start run; not the real service.
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

object LlmStub {
    /** `POST /chat/completions`: replies by acknowledging the conversation's last user message. */
    internal fun handle(exchange: HttpExchange, path: String) {
        if (exchange.requestMethod != "POST" || path != "/chat/completions") throw HttpError(404, "no such endpoint")
        val messages = JSONObject(exchange.bodyText()).getJSONArray("messages")
        val said = (messages.length() - 1 downTo 0).map { messages.getJSONObject(it) }
            .firstOrNull { it.optString("role") == "user" }?.getString("content")
            ?: throw HttpError(400, "no user message")
        val reply = JSONObject().put("role", "assistant").put("content", "Thanks. I'll tell them you said: \"$said\".")
        exchange.send(200, JSONObject().put("choices", JSONArray().put(JSONObject().put("message", reply))))
    }
}
