package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class LanguagePick(
    private val activity: MainActivity,
    private val languages: MutableState<List<String>>,
    private val primary: MutableState<String>,
    private val step: MutableState<Step>,
) : (List<String>, String) -> Unit {
    override fun invoke(codes: List<String>, primaryCode: String) {
        // Kept for the voice step's previews, and saved.
        languages.value = codes
        primary.value = primaryCode
        activity.vm.saveLanguages(codes, primaryCode)
        OnCreateContent.setStep(step, Step.VOICE)
    }
}
