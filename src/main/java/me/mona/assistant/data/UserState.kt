package me.mona.assistant.data

/**
 * The user's stored settings, as [Prefs.state] reads them; the defaults match a fresh install.
 */
data class UserState(
    val phone: String = "",
    val name: String = "",
    val gender: Gender = Gender.MALE,
    val languages: List<String> = listOf("hi", "en"),
    val primaryLanguage: String = "hi",
    val voiceId: String = "saavi",
    val brain: String = "flash-lite",
    val simLabel: String = "",
    val onboarded: Boolean = false,
    val assistantOn: Boolean = true,
    val whatsappAlerts: Boolean = true,
    val forwardingSet: Boolean = false,
) {
    val voice: AssistantVoice get() = Voices.byId(voiceId)
    val brainOption: Brain get() = Brains.byId(brain)
}
