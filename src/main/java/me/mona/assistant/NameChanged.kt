package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class NameChanged(
    private val pendingName: MutableState<String>,
    private val step: MutableState<Step>,
) : (String) -> Unit {
    override fun invoke(name: String) {
        // The name is only kept here; GenderPick saves it together with the gender.
        pendingName.value = name
        OnCreateContent.setStep(step, Step.GENDER)
    }
}
