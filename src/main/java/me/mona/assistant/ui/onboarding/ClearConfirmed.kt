/*
 * Callable that resets the shared confirmation flag to false when invoked.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.runtime.MutableState

internal class ClearConfirmed(
    val confirmed: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        confirmed.value = false
    }
}
