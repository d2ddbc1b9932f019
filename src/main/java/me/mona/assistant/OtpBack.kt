package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class OtpBack(private val step: MutableState<Step>) : () -> Unit {
    /**
     * Returns to the phone step to change the number.
     */
    override fun invoke() = OnCreateContent.setStep(step, Step.PHONE)
}
