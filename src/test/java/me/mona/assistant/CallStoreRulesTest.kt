/*
 * Checks CallStore's rules. The list keeps the newest 200 calls, newest first, and update and
 * markRead touch only the matching id. merge dedupes by id and by number within ten minutes, and a
 * corrupt stored value reads as empty. call() gives an empty transcript when talk is false, and
 * those calls act as placeholders.
 */
package me.mona.assistant

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.TranscriptLine
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CallStoreRulesTest {
    private val store get() = CallStore(app)
    private val said = listOf(TranscriptLine(true, "Who is this?"))
    private fun call(id: String, at: Long, number: String = "98765$id", talk: Boolean = true) =
        ScreenedCall(id, number, "Caller $id", "why $id", at, if (talk) said else emptyList())
    private fun stored() = runBlocking { store.calls.first() }

    @Before fun setUp() = freshInstall()

    @Test fun keepsTheNewest200() = runBlocking {
        // Calls stamped 1 to 201 leave ids 201 down to 2. A call recorded at time 0 still goes
        // first, so record puts new calls on top rather than sorting, and the cap then drops 2.
        store.merge((1..201).map { call("$it", it.toLong()) })
        assertEquals(listOf("201", "2"), stored().let { listOf(it.first().id, it.last().id) })
        store.record(call("new", 0))
        assertEquals(listOf(200, "new", "3"), stored().let { listOf(it.size, it.first().id, it.last().id) })
    }

    @Test fun updatesAndMarksReadOnlyTheCallWithThatId() = runBlocking {
        store.record(call("a", 1, talk = false)); store.record(call("b", 2, talk = false))
        store.update("a", "wants a refund", said)
        store.markRead("b")
        // b, stamped 2, comes before a, stamped 1. Recorded calls start unread. markRead clears
        // only b's flag, and update fills a's summary and transcript without marking it read.
        val (b, a) = stored()
        assertEquals(listOf("wants a refund", said, true), listOf(a.summary, a.transcript, a.unread))
        assertEquals(listOf("why b", emptyList<TranscriptLine>(), false), listOf(b.summary, b.transcript, b.unread))
    }

    @Test fun mergeDedupesAndReplacesPlaceholdersWithinTenMinutes() = runBlocking {
        val t = 1_000_000_000L
        store.record(call("p1", t, "+91 98765 00001", talk = false))
        store.record(call("p2", t, "98765 00002", talk = false))
        store.record(call("r", t - 5).copy(unread = false))
        // newestAt skips the two placeholders at t, so r at t - 5 is the newest.
        assertEquals(t - 5, store.newestAt()) // placeholders don't count
        store.merge(listOf(
            call("r", t - 5).copy(summary = "updated"),          // same id: replaced, stays read
            call("s1", t + 599_999, "919876500001"),        // same number, placeholder replaced
            call("s2", t + 600_000, "9876500002"),            // exactly ten minutes: kept apart
        ))
        // s1's digits equal p1's and it is 599,999 ms later, so it replaces p1. s2 is exactly
        // 600,000 ms after p2, so both stay.
        assertEquals(listOf("s2", "s1", "p2", "r"), stored().map { it.id })
        assertEquals(listOf("updated", false), stored().last().let { listOf(it.summary, it.unread) })
        assertEquals(t + 600_000, store.newestAt())
    }

    @Test fun corruptStoreReadsAsEmpty() = runBlocking {
        store.record(call("a", 1))
        // The DataStore is private to CallStore.kt; reach its file-level accessor to write bad JSON.
        @Suppress("UNCHECKED_CAST")
        val dataStore = Class.forName("me.mona.assistant.data.CallStoreKt")
            .getDeclaredMethod("getCallStore", Context::class.java).apply { isAccessible = true }
            .invoke(null, app) as DataStore<Preferences>
        // A truncated JSON array goes under the store's key. Reading it gives an empty list and
        // newestAt gives 0, and the next record stores cleanly again.
        dataStore.edit { it[stringPreferencesKey("screened_calls")] = "[{\"number\":\"1\"}" }
        assertEquals(emptyList<ScreenedCall>(), stored())
        assertEquals(0L, store.newestAt())
        store.record(call("b", 2))
        assertEquals(listOf("b"), stored().map { it.id })
    }
}
