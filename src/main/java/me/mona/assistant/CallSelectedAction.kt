/*
 * Handles a tapped screened call by marking it read in the view model, storing it as the open
 * call, and then switching the shared step to its detail screen.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import me.mona.assistant.data.ScreenedCall

internal class CallSelectedAction(
    private val activity: MainActivity,
    private val openCall: MutableState<ScreenedCall?>,
    private val step: MutableState<Step>,
) : (ScreenedCall) -> Unit {
    override fun invoke(call: ScreenedCall) {
        activity.vm.markCallRead(call.id)
        OnCreateContent.setOpenCall(openCall, call)
        OnCreateContent.setStep(step, Step.CALL_DETAIL)
    }
}
