package me.mona.assistant

import androidx.compose.runtime.State
import me.mona.assistant.data.UserState

/** Settings' WhatsApp alerts switch. */
internal class WhatsappAlertsToggle(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        viewModel.setWhatsappAlerts(on)
    }
}

/** Settings' voice pick. */
internal class SaveVoiceAction(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(voiceId: String) {
        viewModel.saveVoice(voiceId)
    }
}

/** Settings' brain pick. */
internal class SaveBrainAction(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(brainId: String) {
        viewModel.saveBrain(brainId)
    }
}

/** Settings' name field. */
internal class RenameOwnerAction(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.renameOwner(name)
    }
}

/** Settings' primary language: saved with the user's current languages. */
internal class SavePrimaryLanguageAction(
    private val activity: MainActivity,
    private val user: State<UserState>,
) : (String) -> Unit {
    override fun invoke(code: String) {
        activity.vm.saveLanguages(OnCreateContent.userState(user).languages, code)
    }
}
