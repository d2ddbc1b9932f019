/*
 * Runs the home screen's test call. It covers the greeting, partial and final speech results, the
 * reply quoting what was heard, the timer, the end after two silent listens, and the End call
 * button. Speech input comes from ShadowSpeechRecognizer: mic waits for the listening state and
 * returns the newest recognizer, so results can be triggered on it.
 */
package me.mona.assistant

import android.speech.SpeechRecognizer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.Languages
import me.mona.assistant.data.Prefs
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(AndroidJUnit4::class)
class TestCallTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        freshInstall()
        runBlocking { Prefs(app).setOnboarded(true) }
        // Every media clip reports a 300 ms length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @Test fun testCallFromHomeTalksEndsAndHangsUp() {
        // Read before launch. freshInstall's primary language and voice select the expected
        // greeting through Languages.greeting.
        val user = storedUser()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Test call")
            compose.onNodeWithText("Test call").performClick()
            compose.waitForText(Languages.greeting(user.primaryLanguage, user.voiceId))
            val mic = mic()
            // A partial result must show before the final one, and the reply must quote the final
            // text.
            mic.triggerOnPartialResults(heard("Hello this"))
            compose.waitForText("Hello this")
            mic.triggerOnResults(heard("Hello this is Ravi"))
            compose.waitForText("Hello this is Ravi")
            compose.waitForText("Thanks. I'll tell them you said: \"Hello this is Ravi\".")
            // The timer must reach "00:02".
            compose.waitForText("00:02")
            // Two silent listens end the call and bring back home, where a new test call starts.
            repeat(2) { mic().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT) }
            compose.waitForText("Test call")
            compose.onNodeWithText("Test call").performClick()
            compose.waitForText("Listening")
            // End call must return home even while listening.
            compose.onNodeWithContentDescription("End call").performClick()
            compose.waitForText("Test call")
        }
    }

    /** The microphone of the listen under way, once it is open. */
    private fun mic(): ShadowSpeechRecognizer {
        compose.waitForText("Listening")
        compose.waitForIdle()
        // getLatestSpeechRecognizer is the most recently created recognizer, the one the open
        // listen uses.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    }
}
