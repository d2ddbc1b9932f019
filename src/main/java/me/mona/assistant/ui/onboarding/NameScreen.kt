/*
 * Collects the owner's name in a single-line field whose text lives in local Compose state, seeded
 * from initial. Continue is enabled only once the name has a non-blank character, and it hands the
 * trimmed text to onContinue. The field caps input at 40 characters, capitalises words and reports
 * focus, so the pill around it can react.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.ui.components.PillField
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body

/** Asks the owner's name, starting from [initial]; Continue passes it on trimmed. */
@Composable
fun NameScreen(initial: String = "", onContinue: (String) -> Unit) {
    // remember keeps the seed from the first composition, so a later change to initial doesn't
    // overwrite what the user has typed.
    var name by remember { mutableStateOf(initial) }
    // Focus is tracked only to feed PillField's first argument below.
    var focused by remember { mutableStateOf(false) }

    ScreenProgressScaffold(
        step = 1,
        cta = {
            PrimaryButton(
                text = "Continue",
                enabled = name.isNotBlank(),
                onClick = { onContinue(name.trim()) },
            )
        },
    ) {
        Spacer(Modifier.height(56.dp))
        ScreenHeading(
            title = "What's your name?",
            subtitle = "Your assistant tells callers whose phone they reached",
            eyebrow = "Step 2 of 7",
        )
        Spacer(Modifier.height(32.dp))
        // True while the field has focus or holds any text, so an unfocused field holding "Al"
        // still passes true.
        PillField(focused || name.isNotEmpty()) {
            BasicTextField(
                value = name,
                onValueChange = { name = it.take(40) },
                modifier = Modifier.fillMaxWidth().onFocusChanged { focused = it.isFocused },
                singleLine = true,
                textStyle = TextStyle(color = MonaColors.Ink, fontFamily = body, fontSize = 17.sp),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                cursorBrush = SolidColor(MonaColors.Signal),
                decorationBox = { inner ->
                    Box {
                        // The hint shows only while the text is empty. A single space hides it,
                        // although Continue stays disabled because the name is blank.
                        if (name.isEmpty()) Text("Your name", color = MonaColors.Faint, fontFamily = body, fontSize = 17.sp)
                        inner()
                    }
                },
            )
        }
    }
}
