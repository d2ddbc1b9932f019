/*
 * Callable bound to one language code that sets it as primary when invoked.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.runtime.MutableState

internal class SelectPrimary(
    val code: String,
    val primary: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        primary.value = code
    }
}
