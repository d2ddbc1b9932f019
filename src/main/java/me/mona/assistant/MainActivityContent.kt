package me.mona.assistant

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.ui.call.CallScreen
import me.mona.assistant.voice.SessionPhase

/** Root content of [MainActivity]: the call screen during a live session, otherwise the step flow. */
internal class MainActivityContent(private val activity: MainActivity) {

    @Composable
    operator fun invoke() {
        val user by activity.vm.user.collectAsStateWithLifecycle()
        val screened by activity.vm.screenedCalls.collectAsStateWithLifecycle()
        val session by activity.vm.sessionState.collectAsStateWithLifecycle()
        val context = androidx.compose.ui.platform.LocalContext.current
        val lifecycle = androidx.compose.ui.platform.LocalLifecycleOwner.current.lifecycle
        // Keyed on the lifecycle, so the observer is rebound whenever the lifecycle owner changes.
        DisposableEffect(lifecycle) { observeLifecycle(lifecycle, activity) }
        // These saveable values survive configuration changes, unlike selectedCall, which resets
        // to null when the activity is recreated.
        var step by rememberSaveable { initialStep() }
        var phone by rememberSaveable { initialPhone() }
        var pendingName by rememberSaveable { initialPendingName() }
        val selectedCall = remember { mutableStateOf<ScreenedCall?>(null) }
        var languages by rememberSaveable { initialLanguages() }
        var primary by rememberSaveable { initialPrimary() }
        var restored by rememberSaveable { initialRestored() }
        // Restarts whenever the onboarded flag or the current step changes.
        LaunchedEffect(user.onboarded, step) {
            runOnboardingEffect(restored, user, step)
        }

        // An active call session takes over the whole screen.
        session?.takeIf { it.phase != SessionPhase.ENDED }?.let {
            CallScreen(user, it, { callEnded(activity) })
            // Returning drops the step flow from composition, but the state above stays, so the
            // flow resumes on the same step when the session ends.
            return
        }

        // Values go in as getter lambdas, so each screen reads the current state instead of a
        // stale copy.
        AnimatedContent(targetState = step, label = "steps", transitionSpec = stepTransition, content = stepContent(
            step = { step },
            onStep = { step = it },
            user = user,
            restored = restored,
            pendingName = pendingName,
            selectedCall = selectedCall,
            activity = activity,
            phone = { phone },
            onPhone = { phone = it },
            languages = { languages },
            onLanguages = { languages = it },
            primary = { primary },
            onPrimary = { primary = it },
            screened = screened,
            session = session,
            context = context,
            onPendingName = { pendingName = it }
        ))
    }
}
