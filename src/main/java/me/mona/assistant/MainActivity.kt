/*
 * Hosts the app's single activity and the dialer helpers around it. The forwarding actions open
 * the dialer with a call-forwarding MMI code through dialCode and then record in the activity's
 * MainViewModel that forwarding was set. MainActivity installs the splash screen, asks for runtime
 * permissions, starts AssistantCallService when an intent carries a screening number, and hands
 * its Compose content to OnCreateContent. Screening intents are handled in both onCreate and
 * onNewIntent, so a launch into an already running activity still starts the service.
 */
package me.mona.assistant

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import me.mona.assistant.call.AssistantCallService
import me.mona.assistant.ui.theme.MonaTheme

/** Assistant line and the call-forwarding MMI codes that point to it. */
private const val MONA_LINE = "910000000001"
private const val FORWARD_ON = "**61*$MONA_LINE**10#"
private const val FORWARD_CHECK = "*#61#"

/** Open the dialer preloaded with a USSD/MMI [code] — no CALL_PHONE permission needed. */
internal fun dialCode(context: Context, code: String) {
    // Uri.encode turns '#' into %23; left raw, the '#' would start a URI fragment and the end of
    // the code would be lost.
    val uri = Uri.parse("tel:" + Uri.encode(code))
    // If no app handles ACTION_DIAL, the failure is swallowed and nothing is shown.
    runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, uri)) }
}

/** Home's forwarding gate, "set": dials the code that forwards to the assistant line. */
internal class SetForwardingAction(private val context: Context, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        dialCode(context, FORWARD_ON)
        // The flag is set as soon as the dialer opens, and the dialer's outcome is never observed.
        activity.vm.setForwardingSet(true)
    }
}

/** Home's forwarding gate, "check": dials the code that shows where calls forward. */
internal class CheckForwardingAction(private val context: Context, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        dialCode(context, FORWARD_CHECK)
        activity.vm.setForwardingSet(true)
    }
}

class MainActivity : ComponentActivity() {

    /**
     * Scoped to the activity's ViewModelStore, so the same instance and its flows survive
     * rotation.
     */
    internal val vm: MainViewModel by viewModels()

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { /* results ignored */ }

    companion object {
        /**
         * These are the keys read by handleScreeningIntent, where the number is required and the
         * call id is optional.
         */
        const val EXTRA_SCREENING_NUMBER = "screening_number"
        const val EXTRA_SCREENING_CALL_ID = "screening_call_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)

        requestRuntimePermissions()
        // Runs on every creation, including after rotation; the extras are removed once they are
        // handled, so a recreated activity does not start the service again.
        handleScreeningIntent(intent)

        setContent {
            MonaTheme {
                OnCreateContent(activity = this)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() returning this newest intent for later reads.
        setIntent(intent)
        handleScreeningIntent(intent)
    }

    private fun handleScreeningIntent(intent: Intent?) {
        val number = intent?.getStringExtra(EXTRA_SCREENING_NUMBER) ?: return
        val callId = intent.getStringExtra(EXTRA_SCREENING_CALL_ID) ?: ""
        // Removing the extras makes the handling one-shot, so a second pass over the same Intent
        // stops at the null check.
        intent.removeExtra(EXTRA_SCREENING_NUMBER)
        intent.removeExtra(EXTRA_SCREENING_CALL_ID)
        runCatching { AssistantCallService.start(this, number, callId) }
    }

    private fun requestRuntimePermissions() {
        val perms = mutableListOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
        )
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT >= 33) perms.add(Manifest.permission.POST_NOTIFICATIONS)
        perms.add(Manifest.permission.READ_PHONE_NUMBERS)
        // One system request covers the whole list, and it is made again on every onCreate.
        permissionLauncher.launch(perms.toTypedArray())
    }
}
