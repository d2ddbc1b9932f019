package me.mona.assistant

import androidx.compose.runtime.MutableState
import me.mona.assistant.data.Gender

internal class GenderPick(
    private val activity: MainActivity,
    private val pendingName: MutableState<String>,
    private val step: MutableState<Step>,
) : (Gender) -> Unit {
    override fun invoke(gender: Gender) {
        activity.vm.saveName(pendingName.value, gender)
        OnCreateContent.setStep(step, Step.LANGUAGE)
    }
}
