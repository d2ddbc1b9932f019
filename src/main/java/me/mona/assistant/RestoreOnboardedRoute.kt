/*
 * Sends an onboarded user to the home step once, but only after the splash step is over.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import me.mona.assistant.data.UserState

internal fun restoreOnboardedRoute(
    restored: MutableState<Boolean>,
    user: State<UserState>,
    step: MutableState<Step>,
) {
    if (!OnCreateContent.isRestored(restored) && OnCreateContent.userState(user).onboarded && OnCreateContent.currentStep(step) != Step.SPLASH) {
        OnCreateContent.setStep(step, Step.HOME)
        // Once restored is set, later calls do nothing, so the user can navigate away from home
        // freely.
        OnCreateContent.setRestored(restored, true)
    }
}
