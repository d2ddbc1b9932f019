/*
 * Launches MainActivity under Robolectric with an onboarded owner already stored and calls both in
 * the local CallStore and filed on VoiceLineStub, and checks what the app pulls from the line and
 * when. setUp runs freshInstall before writing anything. It then stores the preferences, pushes
 * the owner through VoiceLine.setOwner, records two local calls, and last files three calls under
 * 919876543210, the form that VoiceLineTest shows VoiceLine sending for 9876543210. The test
 * brings on the app's timed polls by advancing the main looper's clock, and reads results both
 * from the screen and from CallStore.
 */
package me.mona.assistant

import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.TranscriptLine
import me.mona.assistant.net.VoiceLine
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.VoiceLineStub

/** MainActivity with a stored phone, against the voice line's stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class VoiceLineSyncTest {
    /**
     * An empty rule launches no activity itself, so the test starts MainActivity through
     * ActivityScenario and uses this rule only to find and wait on text.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Fixed once per test instance, so every call time is an offset from it: older 2 h back, old 1
     * h, silenced 5 min, courier 4 min, hidden 1 min, later 30 s, latest 10 s.
     */
    private val now = System.currentTimeMillis()
    private val said = listOf(TranscriptLine(true, "Mona here, who is calling?"))

    /** Files a call on the line, as screened for this owner [ago] ms back. */
    private fun screened(id: String, number: String, ago: Long) = VoiceLineStub.addCall("919876543210", JSONObject()
        .put("id", id).put("number", number).put("summary", "why $id").put("at", now - ago)
        .put("transcript", JSONArray().put(JSONObject().put("a", true).put("t", "Who is this?"))))

    /**
     * Robolectric's shadow of the main looper; idleFor advances its clock, which is how the test
     * brings on the app's timed polls without waiting in real time.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private fun stored() = runBlocking { CallStore(app).calls.first() }

    @Before fun setUp() {
        freshInstall()
        runBlocking {
            Prefs(app).apply { setPhone("9876543210"); setName("Asha"); setOnboarded(true); setForwardingSet(true) }
            VoiceLine.setOwner("Asha Rao", "9876543210", "orion", "flash").getOrThrow()
            // Both local calls are already read. silenced has the same digits as courier's +91
            // 90000 00002 and an empty summary, and the test expects courier to take its place
            // while keeping unread = false.
            CallStore(app).record(ScreenedCall("old", "9000000001", "Old bank", "Card offer", now - 3_600_000, said, unread = false))
            CallStore(app).record(ScreenedCall("silenced", "9000000002", "9000000002", "", now - 300_000, unread = false))
        }
        // At 2 h back this call is older than every stored call, and the list checked below
        // expects it never to be stored.
        screened("older", "9000000009", 7_200_000)
        screened("courier", "+91 90000 00002", 240_000)
        // An empty number, which VoiceLineTest shows being read as the name Unknown caller, the
        // first text the test waits for.
        screened("hidden", "", 60_000)
    }

    @Test fun pullsOwnerAndNewCallsWhileInTheForegroundOnly() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val started = SystemClock.uptimeMillis()
            compose.waitForText("Unknown caller")
            // The 15 s bound on the looper-driven uptime separates a pull made at launch from one
            // made by a later poll.
            assertTrue("pulled at start, not at the first poll", SystemClock.uptimeMillis() - started < 15_000)
            listOf("Asha Rao", "Orion", "why courier", "Old bank").forEach { compose.waitForText(it) }
            // The stored user matches what setUp pushed to the line, while the screen showed the
            // voice as Orion and the stored id stays orion.
            assertEquals(listOf("Asha Rao", "orion", "flash"), storedUser().let { listOf(it.name, it.voiceId, it.brain) })
            // Newest first: hidden (1 min), courier (4 min), old (1 h); silenced is gone, replaced
            // by courier, and older is absent.
            assertEquals(listOf("hidden", "courier", "old"), stored().map { it.id })
            // Index 1 is courier, which came from the line but carries the read state of silenced.
            assertFalse("keeps the read state of the placeholder it replaced", stored()[1].unread)

            screened("later", "9000000003", 30_000)
            // 15 s of looper time while resumed is enough for the new call, shown by its number,
            // to arrive.
            looper.idleFor(Duration.ofSeconds(15))
            compose.waitForText("9000000003")
            // CREATED stops the activity, so the call filed next must not arrive until it resumes.
            scenario.moveToState(Lifecycle.State.CREATED)
            screened("latest", "9000000004", 10_000)
            // The short real sleeps between clock steps let work on other threads, such as
            // requests to the line, finish between advances.
            repeat(400) { looper.idleFor(Duration.ofMillis(100)); Thread.sleep(5) } // 40 s: two polls' time
            // Still later, not latest: nothing was pulled while stopped.
            assertEquals("later", stored().first().id)
            scenario.moveToState(Lifecycle.State.RESUMED)
            // Resuming pulls again, and the waiting call appears.
            compose.waitForText("9000000004")
        }
    }
}
