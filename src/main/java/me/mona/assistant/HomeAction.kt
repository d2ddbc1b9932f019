/*
 * A zero-argument callback that switches the shared screen step back to the home step.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class HomeAction(private val step: MutableState<Step>) : () -> Unit {
    override fun invoke() = OnCreateContent.setStep(step, Step.HOME)
}
