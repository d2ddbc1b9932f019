/*
 * Forwards each invocation unchanged to the onEditNumber callback given at construction.
 */
package me.mona.assistant.ui.onboarding

class OtpEditNumberAction(private val onEditNumber: () -> Unit) : () -> Unit {
    override operator fun invoke() {
        onEditNumber()
    }
}
