/*
 * A Compose onboarding step that collects a phone number and hands it to onContinue once it is
 * exactly 10 characters long. The digits and focus state live in this composable; PhoneField
 * reports edits and focus changes back through callbacks, and PillField is styled from both. A
 * one-time effect focuses the field and raises the keyboard on arrival. Below the field, a static
 * card explains how the number is used.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import me.mona.assistant.ui.components.PillField
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body

@Composable
fun PhoneScreen(onContinue: (String) -> Unit) {
    // Raw field text exactly as PhoneField reports it; remember keeps it across recompositions,
    // but it is not restored after activity recreation because rememberSaveable is not used.
    var digits by remember { mutableStateOf("") }
    // Mirrors PhoneField focus through onFocusChange and is used only to decide PillField's active
    // styling.
    var focused by remember { mutableStateOf(false) }

    // The number can only be sent once it has exactly 10 characters.
    val canContinue = digits.length == 10
    // Remembered so the same requester instance is both attached inside PhoneField and targeted by
    // the LaunchedEffect below.
    val focusRequester = remember { FocusRequester() }
    // Null where no software keyboard controller is available, hence the safe call when showing
    // it.
    val keyboard = LocalSoftwareKeyboardController.current

    // Request focus and raise the IME shortly after the user arrives on the phone step.
    LaunchedEffect(Unit) {
        // The Unit key runs this once per entry into composition, and the delay gives PhoneField
        // time to attach the requester; runCatching absorbs the exception requestFocus throws if
        // it is still unattached, so keyboard?.show() runs either way.
        delay(250)
        runCatching { focusRequester.requestFocus() }
        keyboard?.show()
    }

    // The CTA reads canContinue on every recomposition, so a 9-character value keeps Send OTP
    // disabled and typing the 10th enables it; onClick sends the current digits string unchanged.
    ScreenProgressScaffold(
        step = 0,
        cta = {
            PrimaryButton(
                text = "Send OTP",
                enabled = canContinue,
                onClick = { onContinue(digits) },
            )
        },
    ) {
        Spacer(Modifier.height(48.dp))
        ScreenHeading(
            eyebrow = "Step 1 of 2",
            title = "What's your number?",
            subtitle = "We'll send a verification code on WhatsApp",
        )
        Spacer(Modifier.height(32.dp))
        // True while focused or non-empty, so after typing three digits and leaving the field it
        // still looks active; it is false only when the field is empty and unfocused.
        PillField(focused || digits.isNotEmpty()) {
            PhoneField(
                value = digits,
                onValueChange = { digits = it },
                focusRequester = focusRequester,
                onFocusChange = { focused = it },
            )
        }
        Spacer(Modifier.height(28.dp))
        // trust note
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(MonaColors.Card)
                .border(1.dp, MonaColors.Hairline, RoundedCornerShape(18.dp))
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A 38dp rounded badge holding a 19dp lock; the null content description lets screen
            // readers skip the icon and read only the two texts.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MonaColors.Halo),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Lock,
                    null,
                    modifier = Modifier.size(19.dp),
                    tint = MonaColors.Signal,
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "Your number stays on your phone",
                    fontFamily = body,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp,
                    color = MonaColors.Ink,
                )
                Spacer(Modifier.height(3.dp))
                // The 19sp line height on 13sp text spaces this explanation, which may wrap to
                // several lines, more loosely than the 14sp title above it.
                Text(
                    text = "We use it to greet callers by your name and to send this one code. Nothing else.",
                    fontFamily = body,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                    color = MonaColors.Muted,
                )
            }
        }
    }
}
