/*
 * Lays out a full-screen step page: an inset-padded column with an optional progress rail for the
 * given step, a scrolling body filling the remaining height, and an optional call-to-action
 * beneath it.
 */
package me.mona.assistant.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import me.mona.assistant.ui.theme.MonaColors

/** Progress rail + scrollable body + optional CTA below it. */
@Composable
fun ScreenProgressScaffold(
    step: Int,
    modifier: Modifier = Modifier,
    showProgress: Boolean = true,
    cta: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // imePadding after the system-bar padding only adds the part of the keyboard inset not already
    // consumed, so the bottom is not padded twice.
    Column(modifier.fillMaxSize().background(MonaColors.paperWash)
        .windowInsetsPadding(WindowInsets.systemBars)
        .imePadding()
        .padding(horizontal = 22.dp)) {
        Spacer(Modifier.height(20.dp))
        if (showProgress) {
            SignalRail(step, modifier = Modifier.padding(horizontal = 2.dp))
        }
        // weight(1f) gives the body the height left after the rail and CTA, so long content
        // scrolls while the CTA stays on screen.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            content()
        }
        // The 16dp gap appears only with a CTA; without one, the body ends at the 20dp bottom
        // spacer.
        if (cta != null) { Spacer(Modifier.height(16.dp)); cta() }
        Spacer(Modifier.height(20.dp))
    }
}
