/*
 * Opens the system share sheet with a fixed plain-text recommendation of the app.
 */
package me.mona.assistant

import android.content.Context
import android.content.Intent

internal class ShareAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT,
                "I use Mona to answer my unknown calls - it tells me who called and why. Try it.",
            )
        }
        // Wrapping the intent in a chooser shows the app picker each time rather than a remembered
        // default.
        context.startActivity(Intent.createChooser(intent, "Share Mona"))
    }
}
