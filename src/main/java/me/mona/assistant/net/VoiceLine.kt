/*
 * Talks to a remote screening service over HTTP to read and write the owner settings and to
 * download screened calls with their transcripts and recordings. Each call runs on the IO
 * dispatcher and first checks `configured`. It then sends a request to BASE with the X-Mona-Key
 * header and runs the blocking exchange inside runCatching, so network, status and JSON errors
 * come back as Result.failure instead of being thrown. The only shared state is one OkHttpClient,
 * so the calls can be made in any order.
 */
package me.mona.assistant.net

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.TranscriptLine
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Client for the hosted voice-screening line.
 */
object VoiceLine {
    /**
     * One client is shared by all requests; connects give up after 12 seconds and reads after 20.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()
    /** The line's address; the JVM property mona.voiceline.base points it elsewhere (tests, the local start). */
    private val BASE get() = System.getProperty("mona.voiceline.base", "https://api.screening.example/mona")
    private const val KEY = "YOUR_API_KEY"

    val configured: Boolean get() = BASE.isNotBlank() && KEY.isNotBlank()

    /** The voice-line owner config that can be read and (re)set. */
    data class OwnerConfig(val name: String, val voice: String, val brain: String)

    /** Update the voice line's owner settings; blank [voice] / [brain] are not sent. */
    suspend fun setOwner(
        name: String,
        phone: String,
        voice: String = "",
        brain: String = "",
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Returns failure without any network call, for example when name is "" or `configured` is
        // false.
        if (!configured || name.isBlank()) return@withContext Result.failure(IllegalStateException("nothing to send"))
        val form = FormBody.Builder()
            .add("name", name).add("phone", "91$phone")
        if (voice.isNotBlank()) form.add("voice", voice)
        if (brain.isNotBlank()) form.add("brain", brain)
        val req = Request.Builder().url("$BASE/config").addHeader("X-Mona-Key", KEY)
            .post(form.build()).build()
        // A non-2xx status becomes an exception here, which runCatching turns into a failed Result
        // such as "config 500".
        runCatching {
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw IllegalStateException("config ${resp.code}")
            }
        }
    }

    /** Fetch the current voice-line owner config for [phone]. */
    suspend fun ownerConfig(phone: String): Result<OwnerConfig> = withContext(Dispatchers.IO) {
        if (!configured || phone.isBlank()) return@withContext Result.failure(IllegalStateException("not configured"))
        val req = Request.Builder().url("$BASE/config?phone=91$phone")
            .addHeader("X-Mona-Key", KEY).get().build()
        runCatching {
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) throw IllegalStateException("config ${resp.code}")
                // A response without an "owner" object throws and so fails the Result; missing
                // fields inside it become "".
                val o = JSONObject(body).getJSONObject("owner")
                OwnerConfig(o.optString("name"), o.optString("voice"), o.optString("brain"))
            }
        }
    }

    /** Pull every screened call the line handled after [since], for [phone]. */
    suspend fun callsSince(since: Long, phone: String): Result<List<ScreenedCall>> = withContext(Dispatchers.IO) {
        if (!configured) return@withContext Result.failure(IllegalStateException("Voice line not configured"))
        // `since` is passed in the query and the phone in a header; the phone is not checked for
        // blankness here.
        val req = Request.Builder().url("$BASE/calls?since=$since")
            .addHeader("X-Mona-Key", KEY).addHeader("X-Mona-Phone", "91$phone").get().build()
        runCatching {
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) throw IllegalStateException("Voice line ${resp.code}")
                // A body without a "calls" array throws, which fails the whole Result rather than
                // yielding an empty list.
                val arr = JSONObject(body).getJSONArray("calls")
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // optJSONArray gives null when the key is absent, so the ranges below become 0
                    // until 0 and produce empty lists.
                    val tArr = o.optJSONArray("transcript")
                    val rArr = o.optJSONArray("recordings")
                    ScreenedCall(
                        id = o.getString("id"),
                        number = o.optString("number"),
                        title = o.optString("number").ifBlank { "Unknown caller" },
                        summary = o.optString("summary"),
                        atMillis = o.optLong("at"),
                        transcript = (0 until (tArr?.length() ?: 0)).map { j ->
                            val t = tArr!!.getJSONObject(j)
                            // Each line keeps the boolean "a" and the text "t"; missing values
                            // become false and "".
                            TranscriptLine(t.optBoolean("a"), t.optString("t"))
                        },
                        recordings = (0 until (rArr?.length() ?: 0)).map { k -> rArr!!.getString(k) },
                    )
                }
            }
        }
    }
}
