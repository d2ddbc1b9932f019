/*
 * Process-wide Application that publishes itself through the companion's instance, creates Prefs
 * and registers two notification channels at startup. The high-importance channel carries
 * screened-call results, and the low-importance one carries the notice shown during a call.
 */
package me.mona.assistant

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import me.mona.assistant.data.Prefs

class MonaApp : Application() {
    lateinit var prefs: Prefs
        private set

    override fun onCreate() {
        super.onCreate()
        // Both instance and prefs are lateinit, so reading either before this point throws
        // UninitializedPropertyAccessException.
        instance = this
        prefs = Prefs(this)

        val nm = getSystemService(NotificationManager::class.java)
        // This runs on every process start; creating a channel whose id already exists adds no
        // duplicate.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_SCREENED, "Screened calls", NotificationManager.IMPORTANCE_HIGH)
                .apply { description = "Who called and why, after Mona answered" }
        )
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ONGOING, "Assistant on a call", NotificationManager.IMPORTANCE_LOW)
                .apply { description = "Shown while the assistant is handling a call" }
        )
    }

    companion object {
        const val CHANNEL_SCREENED = "screened_calls"
        const val CHANNEL_ONGOING = "assistant_ongoing"
        lateinit var instance: MonaApp
            private set
    }
}
