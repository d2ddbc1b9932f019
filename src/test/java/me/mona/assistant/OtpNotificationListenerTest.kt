/*
 * Feeds hand-built notifications straight into OtpNotificationListener.onNotificationPosted and
 * collects what the class-level codes flow emits. The tests expect a code only from the WhatsApp
 * packages, read from the text or the expanded text, and only when it is exactly six digits. Codes
 * must come out in posting order.
 */
package me.mona.assistant

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import me.mona.assistant.otp.OtpNotificationListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** How the listener reads verification codes out of posted notifications. */
@RunWith(AndroidJUnit4::class)
class OtpNotificationListenerTest {
    /** Posts one notification per (package, text, expanded text) and returns the codes emitted meanwhile. */
    private fun codesFrom(vararg posts: Triple<String, String, String?>): List<String> = runBlocking {
        val codes = mutableListOf<String>()
        // UNDISPATCHED starts collecting before any notification is posted, so no emission is
        // missed.
        val collecting = launch(start = CoroutineStart.UNDISPATCHED) { OtpNotificationListener.codes.toList(codes) }
        val listener = OtpNotificationListener()
        for ((pkg, text, bigText) in posts) {
            val n = Notification().apply {
                extras.putCharSequence(Notification.EXTRA_TEXT, text)
                bigText?.let { extras.putCharSequence(Notification.EXTRA_BIG_TEXT, it) }
            }
            // The package name is used for both package arguments, with id 1 and the current user.
            listener.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0))
        }
        // yield lets the collector take pending emissions before it is cancelled.
        yield()
        collecting.cancel()
        codes
    }

    @Test fun codeInAWhatsAppNotificationIsEmitted() = assertEquals(
        listOf("042137", "123456"),
        codesFrom(
            Triple("com.whatsapp", "042137 is your Mona verification code.", null),
            Triple("com.whatsapp.w4b", "New message", "Mona: 123456 is your Mona verification code."),
        ),
    )

    @Test fun otherAppsAndTextsWithoutSixDigitsAreIgnored() = assertEquals(
        emptyList<String>(),
        codesFrom(
            Triple("com.google.android.apps.messaging", "042137 is your code", null),
            Triple("com.whatsapp", "Call me on 98765 43210", null),
            Triple("com.whatsapp", "Order 1234567 has shipped", null),
        ),
    )
}
