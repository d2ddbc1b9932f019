package me.mona.assistant.voice

/** Where a call session is. */
enum class SessionPhase { IDLE, CONNECTING, LISTENING, THINKING, SPEAKING, ENDED, ERROR }

/** One spoken turn: the assistant's when [fromAssistant], else the other side's. */
data class Turn(val fromAssistant: Boolean, val text: String)

/**
 * What a session shows: its [phase], the finished [turns], the words being heard right now
 * ([text]), the seconds since it started and the [error] that ended it, if any.
 */
data class SessionState(
    val phase: SessionPhase = SessionPhase.IDLE,
    val turns: List<Turn> = emptyList(),
    val text: String = "",
    val seconds: Int = 0,
    val error: String? = null,
)
