/*
 * Shows the last onboarding screen: a heading below a 120 dp gap, and a Go to home button that is
 * always enabled and calls onDone. The scaffold gets step 6 but is told to hide its progress.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold

/** The end of onboarding: the assistant is on, and [onDone] opens home. */
@Composable
fun CongratsScreen(onDone: () -> Unit) {
    ScreenProgressScaffold(
        step = 6,
        showProgress = false,
        cta = { PrimaryButton(text = "Go to home", enabled = true, onClick = onDone) },
    ) {
        Spacer(Modifier.height(120.dp))
        ScreenHeading(
            title = "You're all set",
            subtitle = "Mona now answers your unknown calls and tells you who called and why",
            eyebrow = "Assistant activated",
        )
    }
}
