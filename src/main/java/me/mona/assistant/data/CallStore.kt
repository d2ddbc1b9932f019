package me.mona.assistant.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlin.math.abs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/** Three minutes, in milliseconds. */
private const val LIVE_WINDOW_MS = 180_000L

/** Ten minutes, in milliseconds. */
private const val PLACEHOLDER_WINDOW_MS = 600_000L

/**
 * The delegate gives one DataStore per process for "mona_calls". Only one instance per file may be
 * active.
 */
private val Context.callStore: DataStore<Preferences> by preferencesDataStore(name = "mona_calls")

private const val MAX_CALLS = 200

/**
 * Screened calls persisted in DataStore as compact JSON.
 * Newest first, capped at [MAX_CALLS].
 */
class CallStore(private val context: Context) {

    private val key = stringPreferencesKey("screened_calls")

    val calls: Flow<List<ScreenedCall>> = context.callStore.data.map {
        parse(it[key] ?: "[]")
    }

    suspend fun record(call: ScreenedCall) {
        // edit runs read-modify-write as one transaction, so concurrent calls to record cannot
        // drop each other's entries.
        context.callStore.edit { prefs ->
            val existing = parse(prefs[key] ?: "[]")
            // The new call goes first, then take drops the oldest; with 200 stored, the 201st
            // record evicts the last one.
            prefs[key] = serialise((listOf(call) + existing).take(MAX_CALLS))
        }
    }

    /** Attach a finished screening (summary and transcript) to its entry, matched by id. */
    suspend fun update(id: String, summary: String, transcript: List<TranscriptLine>) {
        context.callStore.edit { prefs ->
            val updated = parse(prefs[key] ?: "[]").map {
                if (it.id == id) it.copy(summary = summary, transcript = transcript) else it
            }
            prefs[key] = serialise(updated)
        }
    }

    /**
     * Merge incoming calls. Dedupes by id, and replaces a placeholder entry for the
     * same number recorded within ten minutes of the incoming call.
     */
    suspend fun merge(incoming: List<ScreenedCall>) {
        if (incoming.isEmpty()) return
        // The match is strict, so a gap of exactly ten minutes does not count.
        context.callStore.edit { prefs ->
            val byId = parse(prefs[key] ?: "[]").associateBy { it.id }.toMutableMap()
            for (call in incoming) {
                // This also scans calls added earlier in this loop, not only stored ones.
                val stub = byId.values.firstOrNull { s ->
                    s.isPlaceholder() && s.sameNumberAs(call) &&
                        abs(s.atMillis - call.atMillis) < PLACEHOLDER_WINDOW_MS
                }
                // Keep the local read-state of the entry being replaced.
                val prior = byId[call.id] ?: stub
                // When the stub has the same id as the call, it is removed and re-added under that
                // id.
                if (stub != null) byId.remove(stub.id)
                byId[call.id] = if (prior != null) call.copy(unread = prior.unread) else call
            }
            // Map order follows insertion, not time, so sort to restore newest first before
            // capping.
            prefs[key] = serialise(byId.values.sortedByDescending { it.atMillis }.take(MAX_CALLS))
        }
    }

    /** Timestamp of the newest real call (placeholders excluded), or 0 if there is none. */
    suspend fun newestAt(): Long =
        calls.first().filter { !it.isPlaceholder() }.maxOfOrNull { it.atMillis } ?: 0L

    suspend fun markRead(id: String) {
        context.callStore.edit { prefs ->
            val updated = parse(prefs[key] ?: "[]").map {
                if (it.id == id) it.copy(unread = false) else it
            }
            prefs[key] = serialise(updated)
        }
    }

    suspend fun clear() {
        context.callStore.edit { it[key] = "[]" }
    }

    /**
     * Any bad entry, such as one without an "id", makes the whole list parse as empty, and the
     * next write then replaces everything stored.
     */
    private fun parse(raw: String): List<ScreenedCall> = runCatching {
        val arr = JSONArray(raw)
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            val t = o.optJSONArray("transcript") ?: JSONArray()
            ScreenedCall(
                id = o.getString("id"),
                number = o.optString("number"),
                title = o.optString("title"),
                summary = o.optString("summary"),
                atMillis = o.optLong("at"),
                unread = o.optBoolean("unread", true),   // a missing flag counts as unread
                recordings = o.optJSONArray("recordings")?.let { a ->
                    (0 until a.length()).map { r -> a.getString(r) }
                } ?: emptyList(),
                transcript = (0 until t.length()).map { j ->
                    val line = t.getJSONObject(j)
                    // A missing "a" reads as false and a missing "t" as an empty string.
                    TranscriptLine(line.optBoolean("a"), line.optString("t"))
                }
            )
        }
    }.getOrDefault(emptyList())

    private fun serialise(calls: List<ScreenedCall>): String {
        val arr = JSONArray()
        calls.forEach { c ->
            val t = JSONArray().apply {
                c.transcript.forEach {
                    put(JSONObject().put("a", it.fromAssistant).put("t", it.text))
                }
            }
            arr.put(
                JSONObject()
                    .put("id", c.id).put("number", c.number).put("title", c.title)
                    .put("summary", c.summary).put("at", c.atMillis)
                    .put("unread", c.unread)
                    .put("transcript", t)
                    .put("recordings", JSONArray().apply { c.recordings.forEach { put(it) } })
            )
        }
        return arr.toString()
    }
}
