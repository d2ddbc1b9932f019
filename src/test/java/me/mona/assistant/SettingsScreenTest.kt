/*
 * Opens settings from home as an onboarded user and checks that each control writes to Prefs. For
 * the name, voice and brain it also checks what reaches the voice line. change runs an action and
 * then polls Prefs, and players records every ShadowMediaPlayer created so the voice preview can
 * be inspected. All controls run in one activity, one after another, so each step starts from the
 * state the earlier ones left.
 */
package me.mona.assistant

import android.app.Activity
import android.app.Application
import android.app.role.RoleManager
import android.os.SystemClock
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.UserState
import me.mona.assistant.data.Voices
import me.mona.assistant.net.VoiceLine.OwnerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before fun setUp() {
        freshInstall()
        runBlocking { Prefs(app).setOnboarded(true); Prefs(app).setPhone("9876543210") }
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(600_000, 0) }
        // Every player the app creates is added here, so the test can find the one that started.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /** Does [act] on the screen, then waits until what Prefs holds passes [saved]. */
    private fun change(saved: (UserState) -> Boolean, act: () -> Unit) {
        act()
        // waitForIdle runs pending composition and main-looper work before each read of Prefs.
        compose.waitUntil(5_000) { compose.waitForIdle(); saved(storedUser()) }
    }

    @Test fun eachControlChangesWhatIsStored() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("Test call")
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.waitForText("WhatsApp alerts")
            // The first toggleable node is expected to be the assistant switch and the second the
            // WhatsApp alerts switch.
            val (assistant, whatsapp) = compose.onAllNodes(isToggleable()).let { it[0] to it[1] }
            change({ !it.assistantOn }) { assistant.performClick() }
            change({ !it.whatsappAlerts }) { whatsapp.performClick() }

            // A sample that takes 5 s to buffer: the tap returns at once, and the sample plays once ready.
            ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(600_000, 5_000) }
            val tapped = SystemClock.uptimeMillis()
            compose.onNodeWithContentDescription("Preview Cleo").performClick()
            // Less than 5 s of wall time shows the tap did not block on preparing the sample.
            assertTrue(SystemClock.uptimeMillis() - tapped < 5_000)
            // idleUntil advances the main looper's clock past the 5 s delay until some player has
            // started.
            idleUntil { players.any { it.state == ShadowMediaPlayer.State.STARTED } }
            // Exactly one player may be playing, and its source must be Cleo's previewUrl.
            assertEquals(DataSource.toDataSource(Voices.byId("cleo").previewUrl), players.single { it.state == ShadowMediaPlayer.State.STARTED }.dataSource)
            change({ it.voiceId == "cleo" }) { compose.onNodeWithText("Cleo").performClick() }

            compose.onNodeWithText("Fastest").performClick()
            // Tapping "Fastest" must list all four speed options, each with its latency.
            listOf("Fastest · 0.6s", "Balanced · 0.9s", "Warmest · 1.2s").forEach { compose.onNodeWithText(it).assertExists() }
            // "Sharpest" must store brain "flash".
            change({ it.brain == "flash" }) { compose.onNodeWithText("Sharpest · 1.4s").performClick() }

            // From freshInstall's ["hi", "en"] with primary "hi", tapping English must make "en"
            // primary and leave the list unchanged.
            change({ it.primaryLanguage == "en" && it.languages == listOf("hi", "en") }) { compose.onNodeWithText("English").performClick() }

            shadowOf(app.getSystemService(RoleManager::class.java)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
            compose.onNodeWithText("Default caller ID").performClick()
            val request = shadowOf(app as Application).nextStartedActivity
            // The raw strings are the values of RoleManager.ACTION_REQUEST_ROLE and
            // Intent.EXTRA_ROLE_NAME.
            assertEquals(listOf("android.app.role.action.REQUEST_ROLE", RoleManager.ROLE_CALL_SCREENING),
                listOf(request.action, request.getStringExtra("android.intent.extra.ROLE_NAME")))
            // The role is marked held before the result arrives, so the screen finds it held.
            shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
            scenario.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, null) }
            compose.waitForText("Mona is handling unknown calls")

            // The name saves on IME Done, trimmed, and when the field loses focus (here: leaving settings).
            val name = compose.onNode(hasSetTextAction())
            // The stored name must be "Ravi Kumar", with the surrounding spaces trimmed.
            change({ it.name == "Ravi Kumar" }) { name.performTextReplacement("  Ravi Kumar "); name.performImeAction() }
            compose.waitForOwner(OwnerConfig("Ravi Kumar", "cleo", "flash"), "9876543210")
            // The click focuses the field. Back then takes focus away, which must save "Ravi"
            // without pressing Done.
            name.performClick(); name.performTextReplacement("Ravi")
            change({ it.name == "Ravi" }) { compose.onNodeWithContentDescription("Back").performClick() }
            compose.waitForText("Test call")
            compose.onNodeWithText("Ravi").assertExists()
            compose.waitForOwner(OwnerConfig("Ravi", "cleo", "flash"), "9876543210")
        }
    }
}
