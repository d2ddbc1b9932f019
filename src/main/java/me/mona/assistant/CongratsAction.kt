/*
 * A zero-argument callback that moves the shared screen step to the congratulations step.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class CongratsAction(private val step: MutableState<Step>) : () -> Unit {
    override fun invoke() = OnCreateContent.setStep(step, Step.CONGRATS)
}
