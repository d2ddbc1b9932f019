/*
 * A zero-argument callback that asks the activity's view model to start a call.
 */
package me.mona.assistant

internal class StartCallAction(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        activity.vm.startCall()
    }
}
