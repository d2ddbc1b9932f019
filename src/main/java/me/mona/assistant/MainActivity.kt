package me.mona.assistant

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Assistant line and the call-forwarding MMI codes that point to it. */
private const val MONA_LINE = "910000000001"
/**
 * GSM code 61 forwards unanswered calls to the assistant line.
 */
private const val FORWARD_ON = "**61*$MONA_LINE**10#"
private const val FORWARD_CHECK = "*#61#"

/** Open the dialer preloaded with a USSD/MMI [code] — no CALL_PHONE permission needed. */
internal fun dialCode(context: Context, code: String) {
    // Encoding turns '#' into %23, so it is not read as a URI fragment.
    val uri = Uri.parse("tel:" + Uri.encode(code))
    // With no dialer installed, the exception is swallowed and nothing happens.
    runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, uri)) }
}
