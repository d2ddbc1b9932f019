package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class SettingsAction(private val step: MutableState<Step>) : () -> Unit {
    /**
     * Only changes the step to SETTINGS.
     */
    override fun invoke() = OnCreateContent.setStep(step, Step.SETTINGS)
}
