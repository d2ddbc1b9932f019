package me.mona.assistant.data

import androidx.compose.ui.graphics.Color

object Voices {
    val ALL = listOf(
        AssistantVoice(
            "saavi", "Saavi", "Warm and calm", "saavi", Gender.FEMALE,
            Color(0xFFFF8340), Color(0xFFC94E12),
            "You are Saavi: warm, calm and polite, like a trusted family assistant.",
        ),
        AssistantVoice(
            "cleo", "Cleo", "Bright and quick", "cleo", Gender.FEMALE,
            Color(0xFFFF9BB5), Color(0xFFD1456E),
            "You are Cleo: bright, quick and cheerful, getting to the point fast.",
        ),
        AssistantVoice(
            "orion", "Orion", "Deep and steady", "orion", Gender.MALE,
            Color(0xFF7FA8FF), Color(0xFF2F5BD3),
            "You are Orion: steady, deep-voiced and reassuring.",
        ),
        AssistantVoice(
            "aria", "Aria", "Friendly and chatty", "aria", Gender.FEMALE,
            Color(0xFFB89CFF), Color(0xFF6A3FD6),
            "You are Aria: friendly and chatty, putting callers at ease.",
        ),
        AssistantVoice(
            "nova", "Nova", "Crisp and formal", "nova", Gender.MALE,
            Color(0xFF5FE0B0), Color(0xFF1E9A70),
            "You are Nova: crisp, formal and precise, like an office receptionist.",
        ),
    )

    /**
     * An unknown or stale id falls back to ALL[0], so list order matters.
     */
    fun byId(id: String): AssistantVoice = ALL.firstOrNull { it.id == id } ?: ALL[0]
}
