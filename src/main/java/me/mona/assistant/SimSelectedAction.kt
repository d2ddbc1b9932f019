/*
 * Saves the chosen SIM label through the view model, then advances onboarding to the activating
 * step.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class SimSelectedAction(
    private val activity: MainActivity,
    private val step: MutableState<Step>,
) : (String) -> Unit {
    override fun invoke(simLabel: String) {
        activity.vm.saveSim(simLabel)
        OnCreateContent.setStep(step, Step.ACTIVATING)
    }
}
