/*
 * Decides, for each call the platform hands over, whether it rings or is silenced. Outgoing calls,
 * calls from the fixed Mona lines, and all calls while the assistant is off get a default response
 * and ring as usual. Any other incoming call is answered with a silencing response inside a
 * coroutine once the stored preferences have been read. The service then records a new
 * ScreenedCall through CallStore and raises a vibration and a full-screen notification that opens
 * MainActivity with that call's number and id.
 */
package me.mona.assistant.call

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import me.mona.assistant.MainActivity
import me.mona.assistant.MonaApp
import me.mona.assistant.R
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.ui.vibrateForScreenedCall

class MonaCallScreeningService : CallScreeningService() {

    /**
     * The SupervisorJob keeps one failed screening coroutine from cancelling the scope for later
     * calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onScreenCall(callDetails: Call.Details) {
        // For a handle like "tel:+15551234" this yields "+15551234"; a null handle gives "", which
        // later shows as "Unknown caller".
        val number = callDetails.handle?.schemeSpecificPart.orEmpty()

        // Anything that isn't an incoming call passes through untouched.
        if (callDetails.callDirection != Call.Details.DIRECTION_INCOMING) {
            respondToCall(callDetails, CallResponse.Builder().build())
            return
        }

        // The response is sent from inside the coroutine because the decision depends on the
        // stored assistant setting.
        scope.launch {
            // Takes only the current stored state, so a settings change during the call has no
            // effect on this decision.
            val state = Prefs(applicationContext).state.first()

            val isMonaLine = isMonaLine(number)

            // With the assistant off, the call rings normally.
            if (!isMonaLine && !state.assistantOn) {
                respondToCall(callDetails, CallResponse.Builder().build()) // normal ringing
                return@launch
            }

            // Mona lines reach this point whether the assistant is on or off, because the branch
            // above only handles other numbers.
            if (isMonaLine) {
                // Our own numbers always ring through and are never recorded.
                respondToCall(callDetails, CallResponse.Builder().build())
                return@launch
            }

            // Silence it so it doesn't ring.
            respondToCall(
                callDetails,
                CallResponse.Builder()
                    .setSilenceCall(true)
                    .build(),
            )

            // The same id goes into the notification's intent, so the screen it opens can refer
            // back to this stored entry.
            val id = "call-${System.currentTimeMillis()}"
            CallStore(applicationContext).record(
                ScreenedCall(
                    id = id,
                    number = number,
                    title = number.ifBlank { "Unknown caller" },
                    summary = "Silenced. Mona hasn't spoken to them yet.",
                    atMillis = System.currentTimeMillis(),
                    emptyList(),
                )
            )

            surfaceIncomingCall(number = number, callId = id)
        }
    }

    /**
     * Show a high-priority "silenced a call" alert that opens MainActivity
     * with the caller's number and the call id.
     */
    private fun surfaceIncomingCall(number: String, callId: String) {
        // Vibration happens even when notifications are not permitted, so the user still gets some
        // signal.
        vibrateForScreenedCall(applicationContext)

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val openApp = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(MainActivity.EXTRA_SCREENING_NUMBER, number)
            .putExtra(MainActivity.EXTRA_SCREENING_CALL_ID, callId)

        // The number's hash is the request code, so with FLAG_UPDATE_CURRENT a second call from
        // the same number reuses this PendingIntent with the newer call id.
        val pick = PendingIntent.getActivity(
            this,
            number.hashCode(),
            openApp,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = NotificationCompat.Builder(this, MonaApp.CHANNEL_SCREENED)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Silenced a call")
            .setContentText("${number.ifBlank { "Unknown caller" }} — tap to have Mona answer")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentIntent(pick)
            .setFullScreenIntent(pick, true)
            .setOngoing(true)
            .setAutoCancel(true)
            .build()

        // Using the same hash as the notification id makes a later silenced call from that number
        // replace the earlier alert instead of adding a second one.
        getSystemService(NotificationManager::class.java)
            .notify(number.hashCode(), notification)
    }

    /**
     * Mona's own numbers. We never silence these, and we never record them.
     */
    private fun isMonaLine(number: String): Boolean {
        // Non-digits are dropped and the last ten digits are kept, so "+91 555-010-0001" becomes
        // "5550100001" and matches the first entry; a number with no digits never matches.
        val digits = number.filter { it.isDigit() }.takeLast(10)
        return digits.isNotEmpty() &&
            MONA_LINES.any { it.takeLast(10) == digits }
    }

    private companion object {
        // Compared by their last 10 digits.
        val MONA_LINES = listOf("915550100001", "915550100002")
    }
}
