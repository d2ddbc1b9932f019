/*
 * A zero-argument callback that asks the activity's view model to end the call.
 */
package me.mona.assistant

internal class EndCallAction(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        activity.vm.endCall()
    }
}
