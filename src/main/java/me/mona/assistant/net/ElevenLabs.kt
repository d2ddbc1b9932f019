package me.mona.assistant.net

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client for the text-to-speech API that gives the assistant its voice.
 */
object ElevenLabs {
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    /** The API's address; the JVM property mona.elevenlabs.base points it elsewhere (tests, the local start). */
    private val BASE get() = System.getProperty("mona.elevenlabs.base", "https://api.elevenlabs.io")
    private const val KEY = "YOUR_API_KEY"

    val configured: Boolean get() = BASE.isNotBlank() && KEY.isNotBlank()

    /** Speaks [text] in the voice [voiceId]; the audio lands in a file in the app's cache. */
    suspend fun speech(context: Context, text: String, voiceId: String): Result<File> = withContext(Dispatchers.IO) {
        if (!configured) return@withContext Result.failure(IllegalStateException("Voice not configured"))
        val body = JSONObject().put("text", text).put("model_id", "eleven_multilingual_v2").toString()
        val req = Request.Builder().url("$BASE/v1/text-to-speech/$voiceId").addHeader("xi-api-key", KEY)
            .post(body.toRequestBody("application/json".toMediaType())).build()
        runCatching {
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw IllegalStateException("Voice ${resp.code}")
                val file = File.createTempFile("speech", ".audio", context.cacheDir)
                file.writeBytes(resp.body!!.bytes())
                file
            }
        }
    }
}
