package me.mona.assistant.call

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import me.mona.assistant.MonaApp
import me.mona.assistant.R
import me.mona.assistant.data.CallStore
import me.mona.assistant.data.Prefs
import me.mona.assistant.data.TranscriptLine
import me.mona.assistant.voice.AssistantSession
import me.mona.assistant.voice.SessionPhase

/**
 * Lets the assistant answer a silenced caller: runs a screening session on a voice-call stream in
 * the foreground, files who called and why on the call's entry, then stops.
 */
class AssistantCallService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var session: AssistantSession? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val number = intent?.getStringExtra(EXTRA_NUMBER).orEmpty()
        val callId = intent?.getStringExtra(EXTRA_CALL_ID).orEmpty()
        startForeground(
            NOTIFICATION_ID,
            NotificationCompat.Builder(this, MonaApp.CHANNEL_ONGOING)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Mona is on a call")
                .setContentText("Answering ${number.ifBlank { "Unknown caller" }}")
                .setOngoing(true)
                .build(),
        )
        scope.launch {
            val user = Prefs(applicationContext).state.first()
            val s = AssistantSession(this@AssistantCallService, scope, user, true, AudioAttributes.USAGE_VOICE_COMMUNICATION)
            session = s
            s.start()
            s.state.first { it.phase == SessionPhase.ENDED || it.phase == SessionPhase.ERROR }
            CallStore(applicationContext).update(
                callId,
                s.summaryLine(),
                s.state.value.turns.map { TranscriptLine(it.fromAssistant, it.text) },
            )
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        session?.stop()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_NUMBER = "number"
        private const val EXTRA_CALL_ID = "call_id"
        private const val NOTIFICATION_ID = 7

        /** Starts the assistant on the silenced call [callId] from [number]. */
        fun start(context: Context, number: String, callId: String) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, AssistantCallService::class.java)
                    .putExtra(EXTRA_NUMBER, number)
                    .putExtra(EXTRA_CALL_ID, callId),
            )
        }
    }
}
