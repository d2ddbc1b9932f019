package me.mona.assistant.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Removing a code always works. Adding a fourth is silently ignored.
 */
@Composable
internal fun LanguageGridContent(picked: MutableState<List<String>>) {
    // Toggles a language; no more than three can be picked
    LanguageGrid(picked = picked.value, onToggle = { code ->
        picked.value =
            if (code in picked.value) picked.value - code else if (picked.value.size < 3) picked.value + code else picked.value
    })
}
