/*
 * A single shared no-argument callback whose invocation has no effect.
 */
package me.mona.assistant.ui.onboarding

object OtpEmptyAction : () -> Unit {
    override operator fun invoke() {}
}
