/*
 * Composable that shows a prompt and a checkbox row asking the user to confirm their picked
 * languages. Each piece of state is a MutableState owned by the caller, so a tap here changes
 * values that other composables read, such as the primary language that ContinueWithPicks later
 * submits. Tapping the row only ever sets the flag to true; unchecking is left to something like
 * ClearConfirmed.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

@Composable
internal fun ConfirmFirstPick(
    confirmed: MutableState<Boolean>,
    picked: MutableState<List<String>>,
    primary: MutableState<String?>
) {
    Text(
        tr("déjame validarlos", "let me confirm them"),
        style = MaterialTheme.typography.bodyLarge
    )
    // The click needs at least one picked language, because first() throws NoSuchElementException
    // on an empty list.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(
                role = Role.Checkbox,
                onClick = {
                    // Confirming makes the first picked language the primary one
                    confirmed.value = true
                    primary.value = picked.value.first()
                }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null onCheckedChange leaves the checkbox itself without a click handler, so taps
        // anywhere in the row go through the row's clickable, which carries the checkbox role.
        Checkbox(checked = confirmed.value, onCheckedChange = null)
        Spacer(Modifier.width(8.dp))
        Text(
            tr("Sí, los confirmo", "Yes, I confirm them"),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
