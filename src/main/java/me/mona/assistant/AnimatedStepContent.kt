/*
 * Renders the screen for one navigation step and wires each screen's callbacks to shared Compose
 * state holders. The constructor receives the mutable step holder. It also receives holders for
 * the user, the calls list, the voice session and the open call, and holders for values gathered
 * during onboarding: phone, pending name, languages, primary language and a restored flag. Content
 * switches on the step it is handed and reads the values that screen displays. It passes action
 * objects, most of which capture the step holder and some of which capture the activity or its vm.
 */
package me.mona.assistant

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.UserState
import me.mona.assistant.ui.home.CallDetailScreen
import me.mona.assistant.ui.home.HomeScreen
import me.mona.assistant.ui.home.SettingsScreen
import me.mona.assistant.ui.onboarding.ActivatingScreen
import me.mona.assistant.ui.onboarding.CallerIdScreen
import me.mona.assistant.ui.onboarding.CongratsScreen
import me.mona.assistant.ui.onboarding.GenderScreen
import me.mona.assistant.ui.onboarding.LanguageScreen
import me.mona.assistant.ui.onboarding.NameScreen
import me.mona.assistant.ui.onboarding.OtpScreen
import me.mona.assistant.ui.onboarding.PhoneScreen
import me.mona.assistant.ui.onboarding.SimScreen
import me.mona.assistant.ui.onboarding.SplashScreen
import me.mona.assistant.ui.onboarding.VoiceScreen
import me.mona.assistant.voice.SessionPhase
import me.mona.assistant.voice.SessionState

/*
 * Content of the step AnimatedContent: renders the screen for the current step.
 * Callbacks that only depend on the step state are remembered per step.
 */
internal class AnimatedStepContent(
    private val stepDelegate: MutableState<Step>,
    private val userDelegate: State<UserState>,
    private val restoredDelegate: MutableState<Boolean>,
    private val pendingNameDelegate: MutableState<String>,
    private val activity: MainActivity,
    private val phoneDelegate: MutableState<String>,
    private val languagesDelegate: MutableState<List<String>>,
    private val primaryDelegate: MutableState<String>,
    private val callsDelegate: State<List<ScreenedCall>>,
    private val sessionDelegate: State<SessionState?>,
    private val context: Context,
    private val openCallDelegate: MutableState<ScreenedCall?>
) {
    /**
     * Switches on the step passed in as current, not on stepDelegate, so the branch drawn is
     * whichever step the caller hands over; as an extension of AnimatedContentScope its receiver
     * is that scope.
     */
    @Composable
    fun AnimatedContentScope.Content(current: Step) {
        // Each branch remembers its own callbacks, so a callback remembered under one step is
        // never read back under another.
        when (current) {
            Step.SPLASH -> {
                // Keyed on all three holders it captures, so the same action object survives
                // recompositions until one of those holder instances is replaced.
                val splashContinue = remember(stepDelegate, userDelegate, restoredDelegate) {
                    OnboardingCheckAction(userDelegate, restoredDelegate, stepDelegate)
                }
                SplashScreen(splashContinue)
            }

            Step.PHONE -> {
                // PhoneSubmit is not remembered, so a new one is built on every recomposition; it
                // receives the same phone holder that the OTP and SIM branches read.
                PhoneScreen(PhoneSubmit(activity, phoneDelegate, stepDelegate))
            }

            Step.OTP -> {
                val phone = MainActivityOnCreate.readPhone(phoneDelegate)
                val otpBack = remember(stepDelegate) { OtpBack(stepDelegate) }
                val otpDone = remember(stepDelegate) { OtpDone(stepDelegate) }
                OtpScreen(phone, otpBack, otpDone)
            }

            Step.NAME -> {
                val pendingName = MainActivityOnCreate.readPendingName(pendingNameDelegate)
                // Keyed on both holders NameChanged captures, so it is recreated only if either
                // holder instance changes.
                val onName = remember(pendingNameDelegate, stepDelegate) {
                    NameChanged(pendingNameDelegate, stepDelegate)
                }
                NameScreen(pendingName, onName)
            }

            Step.GENDER -> {
                // The name shown comes from the same pending-name holder that NameChanged and
                // GenderPick receive.
                GenderScreen(
                    MainActivityOnCreate.readPendingName(pendingNameDelegate),
                    GenderPick(activity, pendingNameDelegate, stepDelegate),
                )
            }

            Step.LANGUAGE -> {
                // LanguagePick receives the languages and primary holders that the VOICE branch
                // reads back.
                LanguageScreen(LanguagePick(activity, languagesDelegate, primaryDelegate, stepDelegate))
            }

            Step.VOICE -> {
                VoiceScreen(
                    MainActivityOnCreate.readLanguages(languagesDelegate),
                    MainActivityOnCreate.readPrimary(primaryDelegate),
                    VoiceDone(activity, stepDelegate),
                )
            }

            Step.CALLER_ID -> {
                CallerIdScreen(CallerIdDone(activity, stepDelegate))
            }

            Step.SIM -> {
                SimScreen(
                    MainActivityOnCreate.readPhone(phoneDelegate),
                    SimSelectedAction(activity, stepDelegate),
                )
            }

            Step.ACTIVATING -> {
                val activatingDone = remember(stepDelegate) { CongratsAction(stepDelegate) }
                ActivatingScreen(activatingDone)
            }

            Step.CONGRATS -> {
                val congratsDone = remember(stepDelegate) { HomeAction(stepDelegate) }
                // Onboarding is saved as the user reaches HOME, so the next start opens HOME.
                CongratsScreen {
                    // finishOnboarding is called before congratsDone, so the save is requested
                    // before the step holder changes.
                    activity.vm.finishOnboarding()
                    congratsDone()
                }
            }

            Step.HOME -> {
                val user = MainActivityOnCreate.readUser(userDelegate)
                val calls = MainActivityOnCreate.readCalls(callsDelegate)
                val sessionState = MainActivityOnCreate.readSession(sessionDelegate)
                // A null session, or any phase other than CONNECTING, gives false.
                val connecting = sessionState?.phase == SessionPhase.CONNECTING
                // These two, and the share, open-call and forwarding callbacks below, are rebuilt
                // on every recomposition. Only openSettings is remembered.
                val toggleAssistant = AssistantToggle(activity.vm)
                val startCall = StartCallAction(activity)
                val openSettings = remember(stepDelegate) { SettingsAction(stepDelegate) }
                // CallSelectedAction receives the same open-call holder that the CALL_DETAIL
                // branch reads, together with the step holder.
                HomeScreen(
                    user,
                    calls,
                    connecting,
                    toggleAssistant,
                    startCall,
                    openSettings,
                    ShareAction(context),
                    CallSelectedAction(activity, openCallDelegate, stepDelegate),
                    SetForwardingAction(context, activity),
                    CheckForwardingAction(context, activity),
                )
            }

            Step.CALL_DETAIL -> {
                val call = MainActivityOnCreate.readOpenCall(openCallDelegate)
                // With no open call nothing is drawn, and the step goes back HOME instead.
                if (call == null) {
                    val effect = remember(stepDelegate) { HomeAction(stepDelegate) }
                    // With Unit as its key the effect runs once when this branch enters
                    // composition. The step change happens inside the effect, not during
                    // composition itself.
                    LaunchedEffect(Unit) { effect() }
                } else {
                    // Back and done are separately remembered HomeAction instances on the same
                    // step holder, so both paths lead to the same action.
                    val detailBack = remember(stepDelegate) { HomeAction(stepDelegate) }
                    // Here this is the AnimatedContentScope receiver of Content, not the
                    // AnimatedStepContent instance. The save action is rebuilt on each
                    // recomposition.
                    val detailSave = CallDetailSave(this, context)
                    val detailDone = remember(stepDelegate) { HomeAction(stepDelegate) }
                    CallDetailScreen(call, detailBack, detailSave, detailDone)
                }
            }

            Step.SETTINGS -> {
                // The user shown is read from the same holder that SavePrimaryLanguageAction
                // receives. The vm-bound toggles and save actions below are rebuilt on each
                // recomposition.
                val user = MainActivityOnCreate.readUser(userDelegate)
                val settingsBack = remember(stepDelegate) { HomeAction(stepDelegate) }
                SettingsScreen(
                    user,
                    settingsBack,
                    AssistantToggle(activity.vm),
                    WhatsappAlertsToggle(activity.vm),
                    SaveVoiceAction(activity.vm),
                    SaveBrainAction(activity.vm),
                    RenameOwnerAction(activity.vm),
                    SavePrimaryLanguageAction(activity, userDelegate),
                )
            }
        }
    }
}
