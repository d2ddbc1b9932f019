package me.mona.assistant

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.Gender
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.UserState
import me.mona.assistant.net.VoiceLine
import me.mona.assistant.voice.AssistantSession
import me.mona.assistant.voice.SessionPhase
import me.mona.assistant.voice.SessionState

class MainViewModel(app: Application) : AndroidViewModel(app) {

    private val prefs = Prefs(app)
    val user: StateFlow<UserState> = prefs.state
        .stateIn(viewModelScope, SharingStarted.Eagerly, UserState())

    private val callStore = CallStore(app)

    /**
     * This must stay below prefs and callStore, which syncVoiceLine reads.
     */
    init {
        syncVoiceLine()
    }

    val screenedCalls: StateFlow<List<ScreenedCall>> = callStore.calls
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun markCallRead(id: String) =
        viewModelScope.launch { callStore.markRead(id) }

    /**
     * Keep the voice line in sync with this device: pull the owner's config
     * and any calls screened since the newest stored one. Best-effort — never
     * blocks the UI.
     */
    fun syncVoiceLine() = viewModelScope.launch {
        if (!VoiceLine.configured) return@launch
        // The stored user, since user.value still holds the initial UserState() at start.
        val stored = prefs.state.first()
        val phone = stored.phone
        if (phone.isBlank()) return@launch
        // Pull the owner's live config first — non-blank server values that
        // differ from the local ones replace them.
        VoiceLine.ownerConfig(phone).onSuccess { c ->
            if (c.name.isNotBlank() && c.name != stored.name) prefs.setName(c.name)
            if (c.voice.isNotBlank() && c.voice != stored.voiceId) prefs.setVoice(c.voice)
            if (c.brain.isNotBlank() && c.brain != stored.brain) prefs.setBrain(c.brain)
        }
        VoiceLine.callsSince(callStore.newestAt(), phone)
            .onSuccess { callStore.merge(it) }
    }

    private var liveSync: Job? = null

    /** Poll the voice line every 15 seconds so new calls appear without a
     *  manual refresh, until [stopLiveSync] is called. */
    fun startLiveSync() {
        // The guard keeps a second call from starting a parallel poll loop.
        if (liveSync?.isActive == true) return
        liveSync = viewModelScope.launch {
            while (isActive) {
                // syncVoiceLine launches its own job in viewModelScope and returns at once. The
                // loop does not wait for it, so a slow sync can overlap the next one.
                syncVoiceLine()
                delay(15_000)
            }
        }
    }

    fun stopLiveSync() {
        // Cancelling stops only the poll loop. A sync already launched in viewModelScope runs to
        // completion.
        liveSync?.cancel()
        liveSync = null
    }

    fun savePhone(v: String) = viewModelScope.launch { prefs.setPhone(v) }
    fun saveName(name: String, gender: Gender) = viewModelScope.launch {
        prefs.setName(name)
        prefs.setGender(gender)
        // Push the owner to the voice line now the name is known.
        VoiceLine.setOwner(name, user.value.phone, user.value.voiceId, user.value.brain)
    }
    fun saveLanguages(codes: List<String>, primary: String) = viewModelScope.launch {
        prefs.setLanguages(codes); prefs.setPrimaryLanguage(primary)
    }
    fun saveVoice(id: String) = viewModelScope.launch {
        // The new id is passed to setOwner directly because user.value may not yet reflect this
        // write.
        prefs.setVoice(id)
        // Push the new voice to the owner record on the voice line.
        VoiceLine.setOwner(user.value.name, user.value.phone, id, user.value.brain)
    }
    fun renameOwner(name: String) = viewModelScope.launch {
        prefs.setName(name)
        VoiceLine.setOwner(name, user.value.phone, user.value.voiceId, user.value.brain)
    }
    fun saveBrain(id: String) = viewModelScope.launch {
        prefs.setBrain(id)
        // The new brain goes to setOwner directly, since user.value can lag behind setBrain.
        VoiceLine.setOwner(user.value.name, user.value.phone, user.value.voiceId, id)
    }
    fun saveSim(label: String) = viewModelScope.launch { prefs.setSim(label) }
    fun finishOnboarding() = viewModelScope.launch { prefs.setOnboarded(true) }
    fun setAssistantOn(on: Boolean) = viewModelScope.launch { prefs.setAssistantOn(on) }
    fun setWhatsappAlerts(on: Boolean) = viewModelScope.launch { prefs.setWhatsappAlerts(on) }

    /** Mark call forwarding as set. */
    fun setForwardingSet(on: Boolean) = viewModelScope.launch { prefs.setForwardingSet(on) }

    /** The active realtime call session, if any. */
    private var session: AssistantSession? = null
    private val _sessionState = MutableStateFlow<SessionState?>(null)
    val sessionState: StateFlow<SessionState?> = _sessionState.asStateFlow()
    private var sessionCollector: Job? = null

    fun startCall() {
        // A session that ended on its own is cleared first, so the next test call starts; one
        // still running makes this a no-op.
        if (_sessionState.value?.phase == SessionPhase.ENDED) endCall()
        if (session != null) return
        val s = AssistantSession(getApplication(), viewModelScope, user.value, false)
        session = s
        // The collector is set up before start() so state changes from starting are mirrored into
        // sessionState.
        sessionCollector = viewModelScope.launch {
            s.state.collect { _sessionState.value = it }
        }
        s.start()
    }

    fun endCall() {
        session?.stop()
        sessionCollector?.cancel()
        sessionCollector = null
        session = null
        // Null tells observers that no session exists.
        _sessionState.value = null
    }

    override fun onCleared() { session?.stop(); super.onCleared() }
}
