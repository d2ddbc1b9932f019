package me.mona.assistant

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
    private val sessionDelegate: State<SessionState>,
    private val context: Context,
    private val openCallDelegate: MutableState<ScreenedCall?>
) : Function4<AnimatedContentScope,Step,Composer,Int,Unit> {
    /**
     * Draws the screen for current, the step AnimatedContent passes in, not for stepDelegate's
     * live value. During a transition the leaving step and the arriving step are both drawn, so
     * each branch must still work for a step that is no longer current.
     */
    override fun invoke(
        `$this$AnimatedContent`: AnimatedContentScope,
        current: Step,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // This is paired with traceEventEnd at the bottom. An early return added between them
        // would leave the trace section open.
        if (isTraceInProgress()) {
            traceEventStart(
                -1287691687,
                `$changed`,
                -1,
                "me.mona.assistant.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:125)"
            )
        }
        // Every branch opens one replace group and closes it before leaving, and groups nest
        // strictly. Remembered slots are positional, so an unbalanced start or end would shift
        // every later remembered value. Each branch uses its own key, so a callback remembered
        // under one step is never read back under another.
        when (current) {
            Step.SPLASH -> {
                `$composer`.startReplaceGroup(-387770860)
                `$composer`.startReplaceGroup(-387770457)
                // The callback is rebuilt only when one of the three captured state holders is a
                // different object. Otherwise the same instance is reused, so SplashScreen
                // receives an unchanged argument.
                val splashChanged = `$composer`.changed(stepDelegate) or `$composer`.changed(userDelegate) or
                    `$composer`.changed(restoredDelegate)
                var splashContinue = `$composer`.rememberedValue()
                // Composer.Empty marks a slot with nothing stored yet, which is the first
                // composition of this branch.
                if (splashChanged || splashContinue === Composer.Empty) {
                    splashContinue = SplashContinue(
                        stepDelegate,
                        userDelegate,
                        restoredDelegate
                    )
                    `$composer`.updateRememberedValue(splashContinue)
                }
                `$composer`.endReplaceGroup()
                SplashScreen(splashContinue as SplashContinue, `$composer`, 0)
                `$composer`.endReplaceGroup()
            }

            Step.PHONE -> {
                `$composer`.startReplaceGroup(-387760188)
                // This callback is not remembered, so a new PhoneSubmit is built on every
                // recomposition of this branch.
                PhoneScreen(PhoneSubmit(activity, phoneDelegate, stepDelegate), `$composer`, 0)
                `$composer`.endReplaceGroup()
            }

            Step.OTP -> {
                `$composer`.startReplaceGroup(-387752803)
                // Reading through the state holder during composition makes this content recompose
                // when the phone value changes.
                val phone = MainActivityOnCreate.readPhone(
                    phoneDelegate
                )
                `$composer`.startReplaceGroup(-387750112)
                val backChanged = `$composer`.changed(stepDelegate)
                var otpBack = `$composer`.rememberedValue()
                if (backChanged || otpBack === Composer.Empty) {
                    otpBack = OtpBack(stepDelegate)
                    `$composer`.updateRememberedValue(otpBack)
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-387740988)
                val doneChanged = `$composer`.changed(stepDelegate)
                var otpDone = `$composer`.rememberedValue()
                if (doneChanged || otpDone === Composer.Empty) {
                    otpDone = OtpDone(stepDelegate)
                    `$composer`.updateRememberedValue(otpDone)
                }
                `$composer`.endReplaceGroup()
                OtpScreen(
                    phone,
                    otpBack as OtpBack,
                    otpDone as OtpDone,
                    `$composer`,
                    0
                )
                `$composer`.endReplaceGroup()
            }

            Step.NAME -> {
                `$composer`.startReplaceGroup(-387737938)
                val pendingName = MainActivityOnCreate.readPendingName(
                    pendingNameDelegate
                )
                `$composer`.startReplaceGroup(-387736884)
                // Both holders captured by NameChanged are checked, and a change to either one
                // rebuilds the callback.
                val nameChanged = `$composer`.changed(pendingNameDelegate) or `$composer`.changed(stepDelegate)
                var onName = `$composer`.rememberedValue()
                if (nameChanged || onName === Composer.Empty) {
                    onName = NameChanged(
                        pendingNameDelegate,
                        stepDelegate
                    )
                    `$composer`.updateRememberedValue(onName)
                }
                `$composer`.endReplaceGroup()
                NameScreen(
                    pendingName,
                    onName as NameChanged, `$composer`, 0, 0
                )
                `$composer`.endReplaceGroup()
            }

            Step.GENDER -> {
                `$composer`.startReplaceGroup(-387731393)
                GenderScreen(
                    MainActivityOnCreate.readPendingName(
                        pendingNameDelegate
                    ),
                    GenderPick(activity, pendingNameDelegate, stepDelegate),
                    `$composer`,
                    0
                )
                `$composer`.endReplaceGroup()
            }

            Step.LANGUAGE -> {
                `$composer`.startReplaceGroup(-387724166)
                LanguageScreen(
                    LanguagePick(
                        activity,
                        languagesDelegate,
                        primaryDelegate, stepDelegate
                    ), `$composer`, 0
                )
                `$composer`.endReplaceGroup()
            }

            Step.VOICE -> {
                `$composer`.startReplaceGroup(-387714148)
                VoiceScreen(
                    MainActivityOnCreate.readLanguages(
                        languagesDelegate
                    ),
                    MainActivityOnCreate.readPrimary(
                        primaryDelegate
                    ),
                    VoiceDone(activity, stepDelegate),
                    `$composer`,
                    8
                )
                `$composer`.endReplaceGroup()
            }

            Step.CALLER_ID -> {
                `$composer`.startReplaceGroup(-387702060)
                CallerIdScreen(CallerIdDone(activity, stepDelegate), `$composer`, 0)
                `$composer`.endReplaceGroup()
            }

            Step.SIM -> {
                `$composer`.startReplaceGroup(-387693448)
                SimScreen(
                    MainActivityOnCreate.readPhone(
                        phoneDelegate
                    ),
                    SimDone(activity, stepDelegate),
                    `$composer`,
                    0
                )
                `$composer`.endReplaceGroup()
            }

            Step.ACTIVATING -> {
                `$composer`.startReplaceGroup(-387686604)
                `$composer`.startReplaceGroup(-387686077)
                val activatingChanged = `$composer`.changed(stepDelegate)
                var activatingDone = `$composer`.rememberedValue()
                if (activatingChanged || activatingDone === Composer.Empty) {
                    activatingDone = ActivatingDone(stepDelegate)
                    `$composer`.updateRememberedValue(activatingDone)
                }
                `$composer`.endReplaceGroup()
                ActivatingScreen(activatingDone as ActivatingDone, `$composer`, 0)
                `$composer`.endReplaceGroup()
            }

            Step.CONGRATS -> {
                `$composer`.startReplaceGroup(-387683890)
                `$composer`.startReplaceGroup(-387683425)
                val congratsChanged = `$composer`.changed(stepDelegate)
                var congratsDone = `$composer`.rememberedValue()
                if (congratsChanged || congratsDone === Composer.Empty) {
                    congratsDone = CongratsDone(stepDelegate)
                    `$composer`.updateRememberedValue(congratsDone)
                }
                `$composer`.endReplaceGroup()
                CongratsScreen(congratsDone as CongratsDone, `$composer`, 0)
                `$composer`.endReplaceGroup()
            }

            Step.HOME -> {
                // These reads happen before the HOME group opens. The group only wraps the
                // callback setup and the HomeScreen call.
                val uState = MainActivityOnCreate.readUser(userDelegate)
                val calls = MainActivityOnCreate.readCalls(callsDelegate)
                val sessionState = MainActivityOnCreate.readSession(sessionDelegate)
                // This is true only when the session phase is CONNECTING. A null session or any
                // other phase gives false.
                val connecting =
                    if (sessionState?.phase ?: null === SessionPhase.CONNECTING) true else false
                `$composer`.startReplaceGroup(-387680080)
                // These two, and HomeCopy, HomeOpenCall, HomeFirst and HomeSecond below, are
                // rebuilt on every recomposition. Only stepBack is remembered.
                val vmToggle = HomeVmToggle(activity.vm)
                val homeAction = HomeAction(activity)
                `$composer`.startReplaceGroup(-387670045)
                val backChanged = `$composer`.changed(stepDelegate)
                var stepBack = `$composer`.rememberedValue()
                if (backChanged || stepBack === Composer.Empty) {
                    stepBack = HomeStepBack(stepDelegate)
                    `$composer`.updateRememberedValue(stepBack)
                }
                `$composer`.endReplaceGroup()
                HomeScreen(
                    `uState`,
                    `calls`,
                    `connecting`,
                    vmToggle,
                    homeAction,
                    stepBack as HomeStepBack,
                    HomeCopy(context),
                    HomeOpenCall(activity, openCallDelegate, stepDelegate),
                    HomeFirst(context, activity),
                    HomeSecond(context, activity),
                    `$composer`,
                    UserState.`$stable` or 64
                )
                `$composer`.endReplaceGroup()
            }

            Step.CALL_DETAIL -> {
                `$composer`.startReplaceGroup(868313641)
                val call = MainActivityOnCreate.readOpenCall(
                    openCallDelegate
                )
                // With no open call nothing is drawn, and CallDetailEffect is launched instead.
                if (call == null) {
                    // The null path and the non-null path use separate groups. Their remembered
                    // callbacks therefore never share slots when an open call appears or
                    // disappears.
                    `$composer`.startReplaceGroup(868382926)
                    `$composer`.startReplaceGroup(-387627969)
                    val effectChanged = `$composer`.changed(stepDelegate)
                    var effect = `$composer`.rememberedValue()
                    if (effectChanged || effect === Composer.Empty) {
                        effect = CallDetailEffect(stepDelegate)
                        `$composer`.updateRememberedValue(effect)
                    }
                    `$composer`.endReplaceGroup()
                    // The effect is keyed on Unit, so it starts once when this path enters
                    // composition and recomposition does not restart it. It is cancelled when the
                    // path leaves composition.
                    LaunchedEffect(
                        Unit,
                        effect as CallDetailEffect, `$composer`, 70
                    )
                    `$composer`.endReplaceGroup()
                } else {
                    `$composer`.startReplaceGroup(868511762)
                    `$composer`.startReplaceGroup(-387621505)
                    val backChanged = `$composer`.changed(stepDelegate)
                    var detailBack = `$composer`.rememberedValue()
                    if (backChanged || detailBack === Composer.Empty) {
                        detailBack = CallDetailBack(stepDelegate)
                        `$composer`.updateRememberedValue(detailBack)
                    }
                    `$composer`.endReplaceGroup()
                    // This is not remembered because it captures the AnimatedContentScope passed
                    // into this call.
                    val detailSave = CallDetailSave(`$this$AnimatedContent`, context)
                    `$composer`.startReplaceGroup(-387606209)
                    val doneChanged = `$composer`.changed(stepDelegate)
                    var detailDone = `$composer`.rememberedValue()
                    if (doneChanged || detailDone === Composer.Empty) {
                        detailDone = CallDetailDone(stepDelegate)
                        `$composer`.updateRememberedValue(detailDone)
                    }
                    `$composer`.endReplaceGroup()
                    CallDetailScreen(
                        `call`,
                        detailBack as CallDetailBack,
                        detailSave,
                        detailDone as CallDetailDone,
                        `$composer`,
                        ScreenedCall.`$stable`
                    )
                    `$composer`.endReplaceGroup()
                }

                `$composer`.endReplaceGroup()
            }

            Step.SETTINGS -> {
                `$composer`.startReplaceGroup(-387600672)
                val uState = MainActivityOnCreate.readUser(
                    userDelegate
                )
                `$composer`.startReplaceGroup(-387598273)
                val backChanged = `$composer`.changed(stepDelegate)
                var settingsBack = `$composer`.rememberedValue()
                if (backChanged || settingsBack === Composer.Empty) {
                    settingsBack = SettingsBack(stepDelegate)
                    `$composer`.updateRememberedValue(settingsBack)
                }
                `$composer`.endReplaceGroup()
                // The six settings callbacks are created anew on each recomposition, and only
                // settingsBack is remembered.
                SettingsScreen(
                    uState,
                    settingsBack as SettingsBack,
                    SettingsItem1(activity.vm),
                    SettingsItem2(activity.vm),
                    SettingsItem3(activity.vm),
                    SettingsItem4(activity.vm),
                    SettingsItem5(activity.vm),
                    SettingsItem6(activity, userDelegate), `$composer`, UserState.`$stable`
                )
                `$composer`.endReplaceGroup()
            }

            else -> {
                // Steps without a screen draw nothing but still open and close a group. This keeps
                // the group structure the same shape as in the other branches.
                `$composer`.startReplaceGroup(869907351)
                `$composer`.endReplaceGroup()
            }
        }
        // Closes the trace section opened above. It runs after every branch, including the empty
        // one.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
