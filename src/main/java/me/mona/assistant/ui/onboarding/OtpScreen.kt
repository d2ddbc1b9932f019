package me.mona.assistant.ui.onboarding

import android.content.Intent
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import me.mona.assistant.net.WhatsAppOtp
import me.mona.assistant.otp.OtpNotificationListener
import me.mona.assistant.ui.components.Eyebrow
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.theme.MonaColors

private const val OTP_LENGTH = 6

/** WhatsApp OTP screen. The code is auto-filled from notifications via [OtpNotificationListener]
 *  when notification access is on; otherwise the user is offered a link to turn it on, and can always
 *  type the code in. Resend generates a fresh code. Verifies automatically once all six digits are in. */
@Composable
fun OtpScreen(phone: String, onEditNumber: () -> Unit, onVerified: () -> Unit) {
    var code by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(true) }
    var verifying by remember { mutableStateOf(false) }
    var secondsLeft by remember { mutableIntStateOf(120) }
    var expectedCode by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    var wrongCode by remember { mutableStateOf(false) }
    var sendAttempt by remember { mutableIntStateOf(0) }
    var autoFilled by remember { mutableStateOf(false) }
    // Whether notification access is on; refreshed on every send.
    var autoReadOn by remember { mutableStateOf(false) }

    // Generate + deliver a fresh code on first show and whenever the user hits Resend.
    val context = LocalContext.current
    LaunchedEffect(sendAttempt) {
        autoReadOn = OtpNotificationListener.isEnabled(context)
        sending = true
        message = null
        code = ""
        val newCode = WhatsAppOtp.newCode()
        WhatsAppOtp.send(phone, newCode)
            .onSuccess {
                expectedCode = newCode; message = "Sent on WhatsApp to +91-$phone"; secondsLeft = 120
            }
            .onFailure { e ->
                // No countdown after a failed send, so Resend is offered at once.
                expectedCode = null; message = e.message ?: "Could not send the code"; secondsLeft = 0
            }
        sending = false
    }

    // Auto-fill from incoming code notifications.
    LaunchedEffect(Unit) {
        OtpNotificationListener.codes.collect { found ->
            if (!verifying && code.length < OTP_LENGTH) { code = found; autoFilled = true }
        }
    }

    // Once delivery finishes, put the cursor in the OTP field and pop the number pad.
    val fieldFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    LaunchedEffect(sending) {
        if (!sending) {
            delay(120) // let the OTP field settle
            runCatching { fieldFocus.requestFocus() }
            keyboard?.show()
        }
    }

    // Countdown for the "Resend in mm:ss" affordance (2 minutes).
    LaunchedEffect(secondsLeft) { if (secondsLeft > 0) { delay(1000); secondsLeft-- } }

    // Auto-verify once all six digits are in and the send has settled. Compares against the code
    // we actually sent.
    LaunchedEffect(code, sending) {
        if (code.length == OTP_LENGTH && !verifying && !sending) {
            verifying = true
            keyboard?.hide()
            delay(900)
            val expected = expectedCode
            if (expected == null || code != expected) {
                wrongCode = true
                message = if (expected == null) message ?: "Could not send the code"
                    else "That code doesn't match. Check WhatsApp and try again."
                verifying = false
                code = ""
                runCatching { fieldFocus.requestFocus() }
                keyboard?.show()
            } else {
                onVerified()
            }
        }
        if (code.length > 0) wrongCode = false
    }

    ScreenProgressScaffold(step = 0,
        cta = { PrimaryButton("Verify OTP", code.length == OTP_LENGTH, onClick = { }, loading = verifying) }) {
        Spacer(modifier = Modifier.height(56.dp))
        Eyebrow("Step 1 of 2", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(10.dp))
        Text("Check WhatsApp", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = MaterialTheme.typography.displayMedium)
        Spacer(modifier = Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            Text("+91-$phone", color = MonaColors.Ink, fontSize = 17.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.width(8.dp))
            Icon(Icons.Outlined.Edit, "Change number", modifier = Modifier.size(17.dp).clickable { onEditNumber() }, tint = MonaColors.Muted)
        }
        Spacer(modifier = Modifier.height(28.dp))

        // Single hidden field drawn as six slots.
        OtpField(code, onCodeChange = { code = it.filter(Char::isDigit).take(OTP_LENGTH) }, enabled = !sending && !verifying, error = wrongCode, focusRequester = fieldFocus)

        // Once a code has been auto-filled, say so; otherwise, if notification access is off,
        // offer to turn it on.
        if (autoFilled) {
            Spacer(Modifier.height(12.dp))
            Text("Filled in from WhatsApp", modifier = Modifier.fillMaxWidth(), color = MonaColors.Signal, fontSize = 13.sp, textAlign = TextAlign.Center)
        } else if (!autoReadOn) {
            Spacer(Modifier.height(12.dp))
            Text("Fill this in automatically",
                modifier = Modifier.fillMaxWidth().clickable {
                    // A device without this settings page makes the tap do nothing.
                    runCatching {
                        context.startActivity(
                            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                },
                color = MonaColors.Signal, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center)
        }
        // Send status / error.
        message?.let {
            Spacer(Modifier.height(14.dp))
            val color = if (wrongCode || expectedCode == null) MonaColors.Ink else MonaColors.Signal
            Text(it, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), color = color, fontSize = 13.sp, lineHeight = 19.sp, textAlign = TextAlign.Center)
        }

        Spacer(modifier = Modifier.height(20.dp))
        val resendText = if (secondsLeft > 0) "Resend in %02d:%02d".format(secondsLeft / 60, secondsLeft % 60) else "Resend OTP"
        Text(resendText, modifier = Modifier.fillMaxWidth().clickable(enabled = secondsLeft == 0 && !sending) { sendAttempt++ },
            color = if (secondsLeft > 0) MonaColors.Faint else MonaColors.Signal, fontSize = 14.sp,
            fontWeight = if (secondsLeft > 0) FontWeight.Normal else FontWeight.SemiBold, textAlign = TextAlign.Center)

        Spacer(modifier = Modifier.height(24.dp))
        AnimatedVisibility(sending) { Text("Sending…") }
        AnimatedVisibility(verifying) { Text("Verifying…") }
    }
}

/** Six slots, one cursor: a transparent BasicTextField owns the input, while the outer pill shows the
 *  active / error state. When not [enabled] the field dims, the caret stops drawing and input is ignored. */
@Composable
private fun OtpField(code: String, onCodeChange: (String) -> Unit, enabled: Boolean, error: Boolean, focusRequester: FocusRequester) {
    val border = when {
        error -> Color(0xFFD53A2E)
        enabled && code.length < OTP_LENGTH -> MonaColors.Signal
        else -> MonaColors.Hairline
    }
    val alpha by animateFloatAsState(if (enabled) 1f else 0.55f, label = "otpfade")
    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp).height(58.dp).alpha(alpha)
            .clip(CircleShape).border(1.5.dp, border, CircleShape),
    ) {
        BasicTextField(
            value = code, onValueChange = { if (enabled) onCodeChange(it.filter(Char::isDigit).take(OTP_LENGTH)) }, enabled = enabled,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp), singleLine = true,
            cursorBrush = SolidColor(Color.Transparent),
            modifier = Modifier.fillMaxSize().focusRequester(focusRequester),
            decorationBox = { inner ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    OtpSlots(code, enabled)
                    inner()
                }
            },
        )
    }
}

/** The six filled-or-empty positions, drawn over the hidden text field. Empty slots show a dash; the
 *  next slot to fill shows a blinking caret, which is hidden while disabled. */
@Composable
private fun OtpSlots(code: String, enabled: Boolean) {
    val caretVisible = remember { mutableStateOf(true) }
    val blink = enabled && code.length < OTP_LENGTH
    LaunchedEffect(blink) {
        if (!blink) { caretVisible.value = false; return@LaunchedEffect }
        while (true) {
            caretVisible.value = !caretVisible.value
            delay(520)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        repeat(OTP_LENGTH) { i ->
            val active = i < code.length
            val caret = i == code.length && caretVisible.value && enabled
            Box(Modifier.width(18.dp), contentAlignment = Alignment.Center) {
                when {
                    active -> Text(code[i].toString(), color = MonaColors.Ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                    caret -> Box(Modifier.width(2.dp).height(22.dp).background(MonaColors.Signal))
                    else -> Box(Modifier.width(14.dp).height(1.5.dp).background(MonaColors.Ink))
                }
            }
        }
    }
}
