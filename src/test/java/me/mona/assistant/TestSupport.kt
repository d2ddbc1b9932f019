package me.mona.assistant

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.Gender
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.UserState
import me.mona.assistant.net.VoiceLine
import me.mona.assistant.net.VoiceLine.OwnerConfig
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.Stubs
import stubs.VoiceLineStub
import stubs.WhatsAppStub

val app: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Points the app's servers at the local stand-ins and empties what earlier tests stored: the
 * DataStore files live as long as the Robolectric sandbox, so each test starts from a fresh install.
 */
fun freshInstall() {
    Stubs.start()
    WhatsAppStub.clear()
    VoiceLineStub.clear()
    runBlocking {
        Prefs(app).apply {
            setPhone(""); setName(""); setGender(Gender.MALE); setLanguages(listOf("hi", "en"))
            setPrimaryLanguage("hi"); setVoice("saavi"); setBrain("flash-lite"); setSim("")
            setOnboarded(false); setAssistantOn(true); setWhatsappAlerts(true); setForwardingSet(false)
        }
        CallStore(app).clear()
    }
}

fun storedUser(): UserState = runBlocking { Prefs(app).state.first() }

/** Waits, on the test clock, until [text] shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits until the voice line holds [owner] for [phone]: the app pushes it on a coroutine of its own. */
fun ComposeTestRule.waitForOwner(owner: OwnerConfig, phone: String) =
    waitUntil(20_000) { waitForIdle(); runBlocking { VoiceLine.ownerConfig(phone) }.getOrNull() == owner }

/** Runs the main looper, in 100 ms steps of its clock, until [condition] holds (20 s at most). */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** The microphone of the assistant's next listen, once it is open. */
fun nextMic(): ShadowSpeechRecognizer {
    idleUntil { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).also { ShadowSpeechRecognizer.reset() }
}

/** Recognition results holding [text]. */
fun heard(text: String) = Bundle().apply {
    putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
}
