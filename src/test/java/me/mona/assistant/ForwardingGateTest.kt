/*
 * Drives the forwarding gate that MainActivity shows to an onboarded user whose forwarding is not
 * yet set. Tapping a gate button must start a dial intent with a fixed code, close the gate and
 * store forwardingSet as true. The test taps the setup button, clears the flag so the gate
 * returns, then expects the check button to behave the same way.
 */
package me.mona.assistant

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ForwardingGateTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        freshInstall()
        // freshInstall leaves onboarded false. Setting it true skips onboarding, so the gate is
        // the first thing reached.
        runBlocking { Prefs(app).setOnboarded(true) }
    }

    /** Taps [button] on the gate; it must dial [code] and save forwarding as set, closing the gate. */
    private fun dialsAndCloses(button: String, code: String) {
        compose.waitForText(button)
        compose.onNodeWithText(button).performClick()
        // Takes the next intent the app started and consumes it, so the second pass sees only its
        // own dial.
        val dial = shadowOf(app as android.app.Application).nextStartedActivity
        // Action, scheme and number are compared as one list, so a mismatch shows all three at
        // once.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel", code), dial.let { listOf(it.action, it.data?.scheme, it.data?.schemeSpecificPart) })
        compose.waitUntil { compose.onAllNodesWithText("Forward missed calls to Mona").fetchSemanticsNodes().isEmpty() }
        assertTrue(storedUser().forwardingSet)
    }

    @Test fun gateDialsTheForwardingCodesAndCloses() {
        ActivityScenario.launch(MainActivity::class.java).use {
            dialsAndCloses("Set up forwarding", "**61*910000000001**10#")
            // Clearing the flag brings the gate back. The second pass expects "Check forwarding"
            // to dial the query code "*#61#".
            runBlocking { Prefs(app).setForwardingSet(false) }
            dialsAndCloses("Check forwarding", "*#61#")
        }
    }
}
