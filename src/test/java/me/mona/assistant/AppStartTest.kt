/*
 * Launches MainActivity after freshInstall() and checks which screen the user reaches, depending
 * on what Prefs holds. Each test closes its activity through use.
 */
package me.mona.assistant

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = freshInstall()

    @Test fun newUserSeesSplashThenPhoneStep() {
        // Before any activity starts, exactly these two notification channels are registered, with
        // no others.
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertEquals(setOf(MonaApp.CHANNEL_SCREENED, MonaApp.CHANNEL_ONGOING), channels.toSet())

        ActivityScenario.launch(MainActivity::class.java).use {
            // With the clock paused, advancing exactly 1,000 ms catches the splash text. Turning
            // auto-advance back on then lets the flow reach the phone step.
            compose.mainClock.autoAdvance = false
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithText("Your on-device AI.").assertExists()
            compose.mainClock.autoAdvance = true
            compose.waitForText("What's your number?")
        }
    }

    @Test fun onboardedUserLandsOnHome() {
        // Saving a name and the onboarded flag before launch should skip onboarding and show that
        // name on home.
        runBlocking { Prefs(app).setName("Asha Rao"); Prefs(app).setOnboarded(true) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Test call")
            compose.onNodeWithText("Asha Rao").assertExists()
        }
    }
}
