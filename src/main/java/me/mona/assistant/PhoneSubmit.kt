package me.mona.assistant

import androidx.compose.runtime.MutableState

internal class PhoneSubmit(
    private val activity: MainActivity,
    private val phone: MutableState<String>,
    private val step: MutableState<Step>,
) : (String) -> Unit {
    override fun invoke(number: String) {
        // The number is kept for the OTP step and saved before the screen moves on.
        phone.value = number
        activity.vm.savePhone(number)
        OnCreateContent.setStep(step, Step.OTP)
    }
}
