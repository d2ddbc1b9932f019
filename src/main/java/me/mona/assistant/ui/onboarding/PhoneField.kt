/*
 * Emits a fixed +91 label, a 12 dp gap and a digit-only number field straight into the caller's
 * layout, so the surrounding pill decides how they line up. The caller owns the value, the focus
 * requester and the focus state. This composable only filters edits before passing them up and
 * reports focus changes through onFocusChange.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body

/**
 * The +91 prefix and the number field, laid out in the surrounding pill. Only digits are kept,
 * ten at most.
 */
@Composable
fun PhoneField(
    value: String,
    onValueChange: (String) -> Unit,
    focusRequester: FocusRequester,
    onFocusChange: (Boolean) -> Unit,
) {
    Text("+91", color = MonaColors.Ink, fontFamily = body, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.width(12.dp))
    // Each edit is cleaned before it reaches the caller: typing "98-76 543" passes up "9876543",
    // and pasting 12 digits keeps the first 10. The field shows only what the caller stores back
    // into value.
    BasicTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit).take(10)) },
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged { onFocusChange(it.isFocused) },
        singleLine = true,
        textStyle = TextStyle(color = MonaColors.Ink, fontFamily = body, fontSize = 17.sp, letterSpacing = 1.sp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        cursorBrush = SolidColor(MonaColors.Signal),
        decorationBox = { inner ->
            Box {
                // The hint shows only while the caller's value is empty.
                if (value.isEmpty()) Text("10-digit mobile number", color = MonaColors.Faint, fontFamily = body, fontSize = 17.sp)
                inner()
            }
        },
    )
}
