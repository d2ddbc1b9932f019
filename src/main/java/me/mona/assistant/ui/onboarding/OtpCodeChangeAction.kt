/*
 * Text-change callback that stores each new value in the shared code state.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.runtime.MutableState

class OtpCodeChangeAction(private val code: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(it: String) {
        code.value = it
    }
}
