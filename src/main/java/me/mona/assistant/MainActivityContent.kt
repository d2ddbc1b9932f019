/*
 * Builds the activity's root Compose UI from the MainViewModel's user, screened-call and session
 * flows, plus screen-local state kept with rememberSaveable. While a session exists and its phase
 * is not ENDED, only CallScreen composes. Otherwise AnimatedContent switches between Step screens
 * through AnimatedStepContent. The state holders are passed down rather than their values, and the
 * two objects at the end give named reads and writes over them. OnCreateContent is the entry point
 * that MainActivity calls from setContent.
 */
package me.mona.assistant

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.UserState
import me.mona.assistant.ui.call.CallScreen
import me.mona.assistant.voice.SessionPhase
import me.mona.assistant.voice.SessionState

/** Root content of [MainActivity]: the call screen during a live session, otherwise the step flow. */
internal class MainActivityContent(private val activity: MainActivity) {

    @Composable
    operator fun invoke() {
        // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and
        // reading .value subscribes the reader to recomposition.
        val user = activity.vm.user.collectAsStateWithLifecycle()
        val screened = activity.vm.screenedCalls.collectAsStateWithLifecycle()
        val session = activity.vm.sessionState.collectAsStateWithLifecycle()
        val context = androidx.compose.ui.platform.LocalContext.current
        val lifecycle = androidx.compose.ui.platform.LocalLifecycleOwner.current.lifecycle
        // Keyed on the lifecycle object, so the effect is disposed and re-run only if that
        // lifecycle changes.
        DisposableEffect(lifecycle, effect = LifecycleSyncEffect(lifecycle, activity))
        // These saveable values survive configuration changes.
        val step = rememberSaveable(init = StepInit)
        val phone = rememberSaveable(init = PhoneInit)
        val pendingName = rememberSaveable(init = PendingNameInit)
        // Starts as null, which means no screened call is open.
        val selectedCall = rememberSaveable { mutableStateOf<ScreenedCall?>(null) }
        val languages = rememberSaveable(init = LanguagesInit)
        val primary = rememberSaveable(init = PrimaryInit)
        val restored = rememberSaveable(init = RestoredInit)
        // Relaunched whenever the onboarded flag or the current step changes, and a running pass
        // is cancelled when either key changes.
        LaunchedEffect(user.value.onboarded, step.value) {
            restoreOnboardedRoute(restored, user, step)
        }

        // An active call session takes over the whole screen.
        session.value?.takeIf { it.phase != SessionPhase.ENDED }?.let {
            CallScreen(user.value, it, EndCallAction(activity))
            // Returning here keeps the step flow out of composition while the call screen is up.
            // Once the phase becomes ENDED or the session turns null, the step flow composes again
            // from its saved step.
            return
        }

        // The state holders themselves go in, so each screen reads the current state instead of a
        // stale copy.
        val stepContent = AnimatedStepContent(
            step, user, restored, pendingName, activity, phone, languages, primary, screened, session, context,
            selectedCall,
        )
        // The lambda's current is the step it renders, so during a transition the outgoing screen
        // keeps drawing its own step while step.value already holds the new one.
        AnimatedContent(targetState = step.value, label = "steps", transitionSpec = StepTransition) { current ->
            with(stepContent) { Content(current) }
        }
    }
}

/** Entry point of [MainActivity]'s content, and the writes and reads of its step state. */
internal object OnCreateContent {
    @Composable
    operator fun invoke(activity: MainActivity) = MainActivityContent(activity)()

    /**
     * These setters write the holder, so every composable reading it recomposes.
     */
    fun setStep(step: MutableState<Step>, value: Step) { step.value = value }
    fun currentStep(step: State<Step>): Step = step.value
    fun userState(user: State<UserState>): UserState = user.value
    fun setRestored(restored: MutableState<Boolean>, value: Boolean) { restored.value = value }
    fun isRestored(restored: State<Boolean>): Boolean = restored.value
    fun setOpenCall(openCall: MutableState<ScreenedCall?>, call: ScreenedCall?) { openCall.value = call }
}

/** Reads of the content's state holders, made while a step's screen composes. */
internal object MainActivityOnCreate {
    /**
     * Each read happens during composition, which subscribes the caller to that holder's changes.
     */
    fun readPhone(phone: State<String>): String = phone.value
    fun readPendingName(pendingName: State<String>): String = pendingName.value
    fun readLanguages(languages: State<List<String>>): List<String> = languages.value
    fun readPrimary(primary: State<String>): String = primary.value
    fun readUser(user: State<UserState>): UserState = user.value
    fun readCalls(calls: State<List<ScreenedCall>>): List<ScreenedCall> = calls.value
    fun readSession(session: State<SessionState?>): SessionState? = session.value
    fun readOpenCall(openCall: State<ScreenedCall?>): ScreenedCall? = openCall.value
}
