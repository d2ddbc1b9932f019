package me.mona.assistant.otp

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Reads verification codes out of WhatsApp's notifications, once the user has given Mona
 * notification access.
 */
class OtpNotificationListener : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (sbn.packageName !in WHATSAPP) return
        val extras = sbn.notification.extras
        val text = extras.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: extras.getCharSequence(Notification.EXTRA_TEXT)
        CODE.find(text ?: return)?.let { found.tryEmit(it.value) }
    }

    companion object {
        private val WHATSAPP = setOf("com.whatsapp", "com.whatsapp.w4b")
        private val CODE = Regex("""(?<!\d)\d{6}(?!\d)""")
        private val found = MutableSharedFlow<String>(extraBufferCapacity = 8)

        /** Codes found in WhatsApp notifications, as they arrive. */
        val codes: Flow<String> = found

        fun isEnabled(context: Context): Boolean =
            context.getSystemService(NotificationManager::class.java)
                .isNotificationListenerAccessGranted(ComponentName(context, OtpNotificationListener::class.java))

        /** Opens the system page where notification access is turned on. */
        fun settingsIntent(): Intent =
            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
