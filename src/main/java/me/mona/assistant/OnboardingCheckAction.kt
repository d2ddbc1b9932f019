/*
 * Chooses the step after the splash check: onboarded users go home, and everyone else goes to
 * phone entry.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import me.mona.assistant.data.UserState

internal class OnboardingCheckAction(
    private val user: State<UserState>,
    private val restored: MutableState<Boolean>,
    private val step: MutableState<Step>,
) : () -> Unit {
    override fun invoke() {
        val next = if (OnCreateContent.userState(user).onboarded) {
            // Setting restored here makes restoreOnboardedRoute skip its own redirect to home.
            OnCreateContent.setRestored(restored, true)
            Step.HOME
        } else {
            Step.PHONE
        }
        OnCreateContent.setStep(step, next)
    }
}
