/*
 * Tests the home list of screened calls and the call detail screen. Three calls are seeded into
 * CallStore, with onboarding and forwarding marked done so home opens directly. The single test
 * covers newest-first order, bold unread titles, the assistant switch, sharing, the transcript,
 * recording playback, saving to contacts, marking a call read on return, and keeping the open call
 * across an activity recreate. ShadowMediaPlayer reports every recording as 600 s long with no
 * preparation delay.
 */
package me.mona.assistant

import android.app.Application
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.TranscriptLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeCallsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Taken once, so the seeded times sit at fixed offsets from it: 3 hours, 1 hour and 1 minute
     * ago.
     */
    private val now = System.currentTimeMillis()
    private val talk = listOf(TranscriptLine(true, "Mona here, who is calling?"), TranscriptLine(false, "The courier, at your gate."))

    @Before fun setUp() {
        freshInstall()
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(600_000, 0) }
        runBlocking {
            Prefs(app).setOnboarded(true); Prefs(app).setForwardingSet(true)
            // Only "a" is stored as read. The bold check below expects "b" and "c" to show as
            // unread.
            CallStore(app).record(ScreenedCall("a", "9000000001", "Old bank", "Card offer", now - 10_800_000, unread = false))
            CallStore(app).record(ScreenedCall("b", "9000000002", "Dentist", "Moving your visit", now - 3_600_000))
            // "c" alone carries a transcript and two recording URIs. Its number is stored
            // formatted and must reach the contacts intent unchanged.
            CallStore(app).record(ScreenedCall("c", "+91 90000 00003", "Courier", "A parcel for you", now - 60_000, talk, listOf("file:/r1.mp3", "file:/r2.mp3")))
        }
    }

    /**
     * The unmerged tree is used so the title's own Text node is found rather than the merged row.
     */
    private fun title(t: String) = compose.onNodeWithText(t, useUnmergedTree = true)
    /**
     * GetTextLayoutResult fills the list with the node's text layout. The weight of the first
     * result's style tells whether the title is drawn bold.
     */
    private fun bold(t: String) = mutableListOf<TextLayoutResult>().also { r ->
        title(t).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(r) }
    }[0].layoutInput.style.fontWeight == FontWeight.Bold
    private fun started() = shadowOf(app as Application).nextStartedActivity
    private fun open(t: String) { compose.onNodeWithText(t).performClick(); compose.waitForText("WHAT THEY WANTED") }
    /**
     * "Test call" appears only on home. Waiting for exactly one such node means the detail screen
     * has gone.
     */
    private fun backHome() = compose.waitUntil(5_000) { compose.onAllNodesWithText("Test call").fetchSemanticsNodes().size == 1 }

    @Test fun listsCallsAndOpensTheirDetail() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("Old bank")
            listOf("SCREENED CALLS", "3", "A parcel for you").forEach { compose.onNodeWithText(it).assertExists() }
            // Tops must already be in ascending order. Courier (1 min ago) sits above Dentist (1
            // h), which sits above Old bank (3 h).
            val tops = listOf("Courier", "Dentist", "Old bank").map { title(it).fetchSemanticsNode().boundsInRoot.top }
            assertEquals(tops.sorted(), tops)
            // Bold matches unread: true for "c" and "b", false for "a", which was stored read.
            assertEquals(listOf(true, true, false), listOf("Courier", "Dentist", "Old bank").map(::bold))

            // Turning the switch off must show the off caption and store assistantOn as false.
            compose.onNode(isToggleable()).performClick()
            compose.waitForText("Off: unknown calls ring normally")
            assertFalse(storedUser().assistantOn)

            compose.onNodeWithContentDescription("Share Mona").performClick()
            // The started intent carries the actual share intent in EXTRA_INTENT, the way a
            // chooser does.
            val share = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("I use Mona to answer my unknown calls - it tells me who called and why. Try it.", share.getStringExtra(Intent.EXTRA_TEXT))

            open("Courier")
            listOf("A parcel for you", "Mona", "Mona here, who is calling?", "Caller", "The courier, at your gate.")
                .forEach { compose.onNodeWithText(it).assertExists() }
            // Starting recording 2 must return recording 1 to its Play state, so only one
            // recording plays at a time. Stopping recording 2 must show its Play button again.
            compose.onNodeWithContentDescription("Play recording 1").performClick()
            compose.onNodeWithContentDescription("Stop recording 1").assertExists()
            compose.onNodeWithContentDescription("Play recording 2").performClick()
            compose.onNodeWithContentDescription("Play recording 1").assertExists()
            compose.onNodeWithContentDescription("Stop recording 2").performClick()
            compose.onNodeWithContentDescription("Play recording 2").assertExists()
            compose.onNodeWithText("Save to contacts").performClick()
            val insert = started()
            // The number goes to the contacts insert as displayed, including "+91" and its spaces.
            assertEquals(listOf(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI, "+91 90000 00003"),
                listOf(insert.action, insert.data, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE)))
            compose.onNodeWithContentDescription("Back").performClick()
            backHome()
            // Back on home, Courier's title loses bold, and the stored call "c" must now be read.
            compose.waitUntil { !bold("Courier") }
            assertFalse(runBlocking { CallStore(app).calls.first() }.first { it.id == "c" }.unread)

            open("Dentist")
            // "Done" must close the detail and return home.
            compose.onNodeWithText("Done").performClick()
            backHome()
            open("Dentist")
            // After recreate, the detail must show the same call again.
            scenario.recreate() // the open call is kept, so the detail still shows it
            compose.waitForText("WHAT THEY WANTED")
            compose.onNodeWithText("Moving your visit").assertExists()
        }
    }
}
