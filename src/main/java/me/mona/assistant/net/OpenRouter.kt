package me.mona.assistant.net

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the LLM chat-completions API that writes the assistant's replies.
 */
object OpenRouter {
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    /** The API's address; the JVM property mona.openrouter.base points it elsewhere (tests, the local start). */
    private val BASE get() = System.getProperty("mona.openrouter.base", "https://openrouter.ai/api/v1")
    private const val KEY = "YOUR_API_KEY"
    private const val MODEL = "google/gemini-2.5-flash-lite"

    val configured: Boolean get() = BASE.isNotBlank() && KEY.isNotBlank()

    /** The assistant's next reply to [history], under the [system] prompt. */
    suspend fun complete(system: String, history: List<ChatMessage>): Result<String> = withContext(Dispatchers.IO) {
        if (!configured) return@withContext Result.failure(IllegalStateException("Assistant not configured"))
        val messages = JSONArray().put(JSONObject().put("role", "system").put("content", system))
        history.forEach { messages.put(JSONObject().put("role", it.role).put("content", it.content)) }
        val body = JSONObject().put("model", MODEL).put("messages", messages).toString()
        val req = Request.Builder().url("$BASE/chat/completions").addHeader("Authorization", "Bearer $KEY")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        runCatching {
            client.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) throw IllegalStateException("Assistant ${resp.code}")
                JSONObject(text).getJSONArray("choices").getJSONObject(0)
                    .getJSONObject("message").getString("content").trim()
            }
        }
    }

    /** Answering an unknown caller on the owner's behalf: find out who is calling and why. */
    fun screeningPrompt(name: String, languages: List<String>, chosen: String, persona: String): String =
        "$persona You answer phone calls for $name, who can't pick up. Find out politely who is " +
            "calling and why, in one or two short spoken sentences at a time. Start in $chosen and " +
            "switch to whichever of ${languages.joinToString()} the caller speaks. Never promise " +
            "anything on $name's behalf."

    /** The owner's own test call: a friendly chat that shows how the assistant sounds. */
    fun companionPrompt(name: String, languages: List<String>, chosen: String, persona: String): String =
        "$persona You are $name's personal call assistant, and $name is trying you out on a test " +
            "call. Chat briefly and warmly, in one or two short spoken sentences at a time. Start " +
            "in $chosen and switch to whichever of ${languages.joinToString()} $name speaks."
}
