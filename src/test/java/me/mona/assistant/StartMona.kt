/*
 * Launches MainActivity after freshInstall and prints what the splash, phone and OTP screens show.
 * Nothing is asserted beyond the waits, so a screen that never appears ends the run with a
 * timeout. show walks the unmerged semantics tree and prints every text, non-empty field value and
 * content description.
 */
package me.mona.assistant

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start run, not a test: launches MainActivity as a new user, with the stand-ins
 * serving on 127.0.0.1, and prints what the first screens show.
 */
@RunWith(AndroidJUnit4::class)
class StartMona {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        freshInstall()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The clock is held and moved exactly 2,000 ms, so the splash is captured at a fixed
            // frame time. Auto-advance is then turned back on for the waits.
            compose.mainClock.autoAdvance = false
            compose.mainClock.advanceTimeBy(2_000)
            show("Splash")
            compose.mainClock.autoAdvance = true
            compose.waitForText("What's your number?")
            show("Phone")
            compose.onNode(hasSetTextAction()).performTextInput("9876543210")
            compose.onNodeWithText("Send OTP").performClick()
            compose.waitForText("Sent on WhatsApp", substring = true)
            show("OTP")
        }
    }

    private fun show(screen: String) {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            // Field values are printed in brackets and descriptions in parentheses, so they stand
            // apart from plain text.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotEmpty()) lines += "[$it]" }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { lines += "($it)" }
            node.children.forEach(::walk)
        }
        // The unmerged tree is used so each Text is visited on its own rather than folded into its
        // parent.
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("\n── $screen ──\n" + lines.joinToString("\n") { "  $it" })
    }
}
