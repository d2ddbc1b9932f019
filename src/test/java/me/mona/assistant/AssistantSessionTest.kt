/*
 * Drives an AssistantSession with screening off through scripted recogniser callbacks. It checks
 * how silence, server failures and an early stop each end a session. The scope runs on the main
 * dispatcher and is cancelled after each test, and tearDown puts back the system properties that
 * breakServer changed.
 */
package me.mona.assistant

import android.os.Looper
import android.speech.SpeechRecognizer
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import me.mona.assistant.voice.AssistantSession
import me.mona.assistant.voice.SessionPhase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(AndroidJUnit4::class)
class AssistantSessionTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var session: AssistantSession
    private val saved = mutableMapOf<String, String?>()

    @Before fun setUp() {
        freshInstall()
        // Every MediaPlayer source reports a 300 ms duration and no preparation delay, so spoken
        // replies finish quickly on the shadow clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        session = AssistantSession(app, scope, storedUser(), screening = false)
    }

    @After fun tearDown() {
        scope.cancel()
        saved.forEach { (k, v) -> System.setProperty(k, v!!) }
    }

    @Test fun twoSilentListensInARowEndTheCall() {
        session.start()
        nextMic().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        nextMic().triggerOnResults(heard("It's Ravi"))
        // A blank result is silence too, and the count starts again after Ravi spoke.
        nextMic().triggerOnResults(heard(" "))
        nextMic().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        idleUntil { session.state.value.phase == SessionPhase.ENDED }
        // drop(1) skips the opening greeting. What remains is only the caller's words and the
        // assistant's echo, so silent listens add no turns.
        assertEquals(
            listOf("It's Ravi", "Thanks. I'll tell them you said: \"It's Ravi\"."),
            session.state.value.turns.drop(1).map { it.text },
        )
    }

    @Test fun assistantFailureEndsInErrorKeepingTheCallersWords() {
        // With the chat base broken, the reply fails after the caller speaks. The error carries
        // the 404 and the caller's turn stays last.
        breakServer("mona.openrouter.base")
        session.start()
        nextMic().triggerOnResults(heard("Hello"))
        idleUntil { session.state.value.phase == SessionPhase.ERROR }
        assertEquals("Assistant 404", session.state.value.error)
        assertEquals("Hello", session.state.value.turns.last().text)
    }

    @Test fun speechFailureEndsInErrorBeforeListening() {
        // With the voice base broken, the greeting fails before any listen. The session keeps its
        // one turn and never creates a recogniser.
        breakServer("mona.elevenlabs.base")
        session.start()
        idleUntil { session.state.value.phase == SessionPhase.ERROR }
        assertEquals("Voice 404", session.state.value.error)
        assertEquals(1, session.state.value.turns.size)
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    }

    @Test fun stopMidListenEndsAtOnceAndIgnoresLateWords() {
        session.start()
        val mic = nextMic()
        session.stop()
        assertEquals(SessionPhase.ENDED, session.state.value.phase)
        val stopped = session.state.value
        mic.triggerOnResults(heard("too late"))
        // Three seconds of looper time would move the seconds counter if the timer were still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // No turn added, no new listen, and the timer stands still.
        assertEquals(stopped, session.state.value)
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    }

    /** Points [property] at a path the stand-ins don't serve, so the server answers 404. */
    private fun breakServer(property: String) {
        // The old value is saved first so tearDown can restore it.
        saved[property] = System.getProperty(property)
        System.setProperty(property, System.getProperty(property) + "/missing")
    }
}
