/*
 * Increments the shared send-attempt counter by one each time it is invoked.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.runtime.MutableIntState

class OtpSendAttemptAction(private val sendAttempt: MutableIntState) : () -> Unit {
    override operator fun invoke() {
        sendAttempt.intValue++
    }
}
