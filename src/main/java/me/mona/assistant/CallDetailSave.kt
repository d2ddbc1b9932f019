package me.mona.assistant

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.animation.AnimatedContentScope
import me.mona.assistant.data.ScreenedCall

internal class CallDetailSave(
    private val scope: AnimatedContentScope,
    private val context: Context,
) : (ScreenedCall) -> Unit {
    /**
     * Opens the contacts app to save the caller's number. With no contacts app, nothing happens.
     */
    override fun invoke(call: ScreenedCall) {
        val intent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
            .putExtra(ContactsContract.Intents.Insert.PHONE, call.number)
        runCatching { context.startActivity(intent) }
    }
}
