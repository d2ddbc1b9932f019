package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class VoiceDone(
    private val activity: MainActivity,
    private val step: MutableState<Step>,
) : (String) -> Unit {
    override fun invoke(voiceId: String) {
        activity.vm.saveVoice(voiceId)
        OnCreateContent.setStep(step, Step.CALLER_ID)
    }
}
