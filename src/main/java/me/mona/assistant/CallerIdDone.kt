package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class CallerIdDone(
    private val activity: MainActivity,
    private val step: MutableState<Step>,
) : (String) -> Unit {
    override fun invoke(name: String) {
        // Callers are greeted by this name, so it becomes the owner's name.
        activity.vm.renameOwner(name)
        OnCreateContent.setStep(step, Step.SIM)
    }
}
