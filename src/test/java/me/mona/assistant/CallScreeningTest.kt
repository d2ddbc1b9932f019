/*
 * Feeds calls through MonaCallScreeningService and checks its verdict, what CallStore records, the
 * vibration and the notification. screen() builds call details, waits for the service to respond
 * and returns that response. The getters at the top read the notification manager, the vibrator
 * and the stored calls fresh on each access. The last test follows the notification tap through
 * MainActivity into AssistantCallService and checks that the caller's words land on the stored
 * call.
 */
package me.mona.assistant

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Vibrator
import android.speech.SpeechRecognizer
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.mona.assistant.call.AssistantCallService
import me.mona.assistant.call.MonaCallScreeningService
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.Languages
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.TranscriptLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCallScreeningService
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AndroidJUnit4::class)
class CallScreeningTest {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val vibrated get() = shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating
    private val calls get() = runBlocking { CallStore(app).calls.first() }

    @Before fun setUp() {
        freshInstall()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @Test fun unknownCallerIsSilencedRecordedAndNotified() {
        shadowOf(app as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // An unknown incoming number is silenced rather than disallowed. The stored title is the
        // number itself, and the summary says the assistant hasn't spoken yet.
        assertTrue(screen("+919876543210").silenceCall)
        idleUntil { notifications.isNotEmpty() }
        val call = calls.single()
        assertEquals(listOf("+919876543210", "+919876543210", "Silenced. Mona hasn't spoken to them yet."),
            listOf(call.number, call.title, call.summary))
        assertTrue(vibrated)
        val n = notifications.single()
        assertEquals(listOf<Any?>(MonaApp.CHANNEL_SCREENED, "Silenced a call", Notification.PRIORITY_HIGH, R.drawable.ic_notification),
            listOf(n.channelId, n.extras.getString(Notification.EXTRA_TITLE), n.priority, n.smallIcon.resId))
        // Where the tap leads is the last test's job.
        assertEquals("+919876543210", shadowOf(n.contentIntent).savedIntent.getStringExtra(MainActivity.EXTRA_SCREENING_NUMBER))
    }

    @Test fun ownLinesOutgoingCallsAndCallsWhileOffRingThrough() {
        // Three calls must pass untouched: the one the test treats as the user's own line, an
        // outgoing call, and an incoming call made after the assistant is switched off. None is
        // silenced, disallowed or stored, and none vibrates.
        val ownLine = screen("+91 5550100002")
        val outgoing = screen("9876543210", Call.Details.DIRECTION_OUTGOING)
        // The first two are screened while the assistant is still on, so only the third exercises
        // the off switch.
        runBlocking { Prefs(app).setAssistantOn(false) }
        val whileOff = screen("9876543210")
        assertTrue(listOf(ownLine, outgoing, whileOff).none { it.silenceCall || it.disallowCall })
        assertTrue(calls.isEmpty())
        assertFalse(vibrated)
    }

    @Test fun callWithoutNumberOrNotificationPermissionIsRecordedAndOnlyVibrates() {
        // A call with no handle is still silenced and stored as Unknown caller. Without the
        // notification permission, the vibration is the only alert.
        assertTrue(screen(null).silenceCall)
        idleUntil { vibrated }
        assertEquals("Unknown caller", calls.single().title)
        assertTrue(notifications.isEmpty())
    }

    @Test fun tappingTheAlertLetsMonaAnswerAndFilesWhatTheCallerSaid() {
        shadowOf(app as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val said = "Ravi from the bank, about your card"
        screen("+919876543210")
        idleUntil { notifications.isNotEmpty() }
        // Launching with the notification's saved intent replays the tap, and the activity must
        // then start AssistantCallService. Robolectric only records started services, so the
        // service is built and started by hand.
        ActivityScenario.launch<MainActivity>(shadowOf(notifications.single().contentIntent).savedIntent).use {
            val started = shadowOf(app as Application).nextStartedService
            assertEquals(AssistantCallService::class.java.name, started.component?.className)
            val service = Robolectric.buildService(AssistantCallService::class.java, started).create().startCommand(0, 1).get()
            nextMic().triggerOnResults(heard(said))
            // One phrase followed by two timeouts ends the session, and the service then stops
            // itself.
            repeat(2) { nextMic().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT) }
            idleUntil { shadowOf(service).isStoppedBySelf }
        }
        val call = calls.single()
        // The caller's phrase becomes the summary. The transcript holds the greeting, the caller's
        // words and the reply, in that order.
        assertEquals(said, call.summary)
        val greeting = storedUser().let { Languages.greeting(it.primaryLanguage, it.voiceId) }
        val reply = "Thanks. I'll tell them you said: \"$said\"."
        assertEquals(listOf(TranscriptLine(true, greeting), TranscriptLine(false, said), TranscriptLine(true, reply)), call.transcript)
    }

    /** Screens a call from [number] (none when null) and returns the service's response. */
    private fun screen(number: String?, direction: Int = Call.Details.DIRECTION_INCOMING): CallResponse {
        val service = Robolectric.setupService(MonaCallScreeningService::class.java)
        val details = CallDetailsBuilder.newBuilder().setCallDirection(direction)
            .setHandle(number?.let { Uri.fromParts("tel", it, null) }).build()
        service.onScreenCall(details)
        val shadow = Shadow.extract<ShadowCallScreeningService>(service)
        // respondToCall may come after asynchronous work, so the looper is idled until a response
        // is recorded.
        idleUntil { shadow.lastRespondToCallInput.isPresent }
        return shadow.lastRespondToCallInput.get().callResponse
    }
}
