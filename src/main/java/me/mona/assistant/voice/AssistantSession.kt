/*
 * Runs one spoken conversation: it speaks a greeting, then repeatedly listens, sends the
 * transcript with the running history to a chat completion, and speaks the reply. Every change is
 * published through one state flow that two coroutines write to: the conversation job and a ticker
 * counting elapsed seconds. Call start first; stop cancels both coroutines, the listener and the
 * player, and forces ENDED.
 */
package me.mona.assistant.voice

import android.content.Context
import android.media.AudioAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.mona.assistant.data.Languages
import me.mona.assistant.data.UserState
import me.mona.assistant.net.ChatMessage
import me.mona.assistant.net.ElevenLabs
import me.mona.assistant.net.OpenRouter

class AssistantSession(
    private val context: Context,
    private val scope: CoroutineScope,
    private val user: UserState,
    private val screening: Boolean,
    private val audioUsage: Int = AudioAttributes.USAGE_MEDIA,
) {
    private val _state = MutableStateFlow(SessionState())
    val state: StateFlow<SessionState> = _state.asStateFlow()

    private val player = VoicePlayer()
    private val listener = Listener(context)
    private val history = mutableListOf<ChatMessage>()
    private var job: Job? = null
    private var ticker: Job? = null

    /**
     * This is rebuilt on every access, so each turn uses the user's current settings. Language
     * codes that cannot be found are dropped, and an unknown primary language falls back to
     * "Hindi".
     */
    private val systemPrompt: String get() {
        val langNames = user.languages.mapNotNull { Languages.find(it)?.name }
        val chosen = Languages.find(user.primaryLanguage)?.name ?: "Hindi"
        val persona = user.voice.persona
        val name = user.name.ifBlank { "the user" }
        return if (screening) {
            OpenRouter.screeningPrompt(name, langNames, chosen, persona)
        } else {
            OpenRouter.companionPrompt(name, langNames, chosen, persona)
        }
    }

    fun start(openingLine: String? = null) {
        // A second start while the conversation is running is ignored. After the job ends, start
        // resets the state, but history still holds the earlier messages.
        if (job?.isActive == true) return
        _state.value = SessionState(phase = SessionPhase.CONNECTING)
        startTicker()
        job = scope.launch {
            val greeting = openingLine
                ?: Languages.greeting(user.primaryLanguage, user.voiceId)
            // If the greeting cannot be spoken, fail has already set ERROR and the greeting never
            // enters history.
            if (!say(greeting)) return@launch
            history += ChatMessage("assistant", greeting)

            val locale = Languages.find(user.primaryLanguage)?.locale ?: "hi-IN"
            // The session ends after two consecutive listens with nothing heard.
            var idleTurns = 0
            // For example, a null listen followed by a blank one ends the call. A real utterance
            // between them resets the count to zero.
            while (idleTurns < 2 && _state.value.phase != SessionPhase.ENDED) {
                _state.value = _state.value.copy(phase = SessionPhase.LISTENING, text = "")
                val heard = listener.listen(locale) { partial ->
                    _state.value = _state.value.copy(text = partial)
                }
                if (heard.isNullOrBlank()) {
                    idleTurns++
                    continue
                }
                idleTurns = 0
                _state.value = _state.value.copy(
                    phase = SessionPhase.THINKING,
                    turns = _state.value.turns + Turn(false, heard),
                    text = "",
                )
                history += ChatMessage("user", heard)

                // On failure the user's message stays in history, and the session ends in ERROR
                // rather than ENDED.
                val reply = OpenRouter.complete(systemPrompt, history).getOrElse {
                    fail(it.message ?: "Could not reach the assistant")
                    return@launch
                }
                history += ChatMessage("assistant", reply)
                if (!say(reply)) return@launch
            }
            // A normal end stops the ticker, so seconds keeps its last value.
            _state.value = _state.value.copy(phase = SessionPhase.ENDED, text = "")
            ticker?.cancel()
        }
    }

    /**
     * The assistant turn is shown before synthesis, so its text stays visible even when synthesis
     * fails. A false result tells the caller to return, because fail has already set ERROR.
     */
    private suspend fun say(text: String): Boolean {
        _state.value = _state.value.copy(
            turns = _state.value.turns + Turn(true, text),
        )
        val audio = ElevenLabs.speech(context, text, user.voice.elevenId).getOrElse {
            fail(it.message ?: "Could not synthesise speech")
            return false
        }
        // The phase turns to SPEAKING only once the audio is ready, so the greeting is synthesised
        // while the call still shows CONNECTING, and a reply while it shows THINKING.
        _state.value = _state.value.copy(phase = SessionPhase.SPEAKING)
        player.play(audio, audioUsage)
        return true
    }

    private fun fail(message: String) {
        ticker?.cancel()
        // Only the ticker is cancelled here, and every caller returns right after the call.
        _state.value = _state.value.copy(phase = SessionPhase.ERROR, error = message)
    }

    private fun startTicker() {
        ticker?.cancel()
        ticker = scope.launch {
            // The count starts at the ticker's launch, so after three seconds the state shows 3.
            // The loop runs until fail, stop or a normal end cancels it.
            var seconds = 0
            while (true) {
                delay(1_000)
                seconds++
                _state.value = _state.value.copy(seconds = seconds)
            }
        }
    }

    fun stop() {
        job?.cancel()
        ticker?.cancel()
        listener.cancel()
        player.stop()
        _state.value = _state.value.copy(phase = SessionPhase.ENDED, text = "")
    }

    fun summaryLine(): String {
        // Only caller turns count here, so the last assistant reply is skipped.
        val lastCaller = state.value.turns.lastOrNull { !it.fromAssistant }?.text
        return lastCaller ?: "No details captured"
    }
}
