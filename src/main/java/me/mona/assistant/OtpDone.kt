package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class OtpDone(private val step: MutableState<Step>) : () -> Unit {
    /**
     * The number is verified; moves on to the name step.
     */
    override fun invoke() = OnCreateContent.setStep(step, Step.NAME)
}
