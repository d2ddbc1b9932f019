/*
 * Composable for a full-width continue button in the theme's signal colour that hands the current
 * picked languages and the primary language to the caller's onContinue. It reads both
 * MutableStates only at click time, so it submits whatever values they hold at that moment.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.mona.assistant.ui.theme.MonaColors

@Composable
internal fun ContinueWithPicks(
    picked: MutableState<List<String>>,
    primary: MutableState<String?>,
    onContinue: (List<String>, String) -> Unit
) {
    // The primary language must be set before the click, for example by ConfirmFirstPick or
    // SelectPrimary; otherwise the !! throws NullPointerException.
    Button(
        onClick = { onContinue(picked.value, primary.value!!) },
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MonaColors.Signal,
            contentColor = MonaColors.PaperDeep
        ),
        shape = MaterialTheme.shapes.medium
    ) {
        Text(
            tr("continuar", "continue"),
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
        )
    }
}
