package me.mona.assistant.ui.onboarding

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import me.mona.assistant.otp.OtpNotificationListener

class OtpOpenSettingsAction(private val scope: ColumnScope, private val context: Context) : () -> Unit {
    /**
     * Nothing is reported back, so the caller cannot tell whether access was granted.
     */
    override operator fun invoke() {
        with(scope) {
            // Opens the notification-listener settings; a failure to start it is ignored.
            runCatching { context.startActivity(OtpNotificationListener.settingsIntent()) }
        }
    }
}
