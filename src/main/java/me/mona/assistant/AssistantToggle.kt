/*
 * Forwards a Boolean switch callback to the view model's assistant-on setter.
 */
package me.mona.assistant

internal class AssistantToggle(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAssistantOn(enabled)
    }
}
