/*
 * Collects the name callers will hear and asks Android to give the app the call-screening role.
 * CallerIdScreen keeps two pieces of state: whether the role is already held and the typed name.
 * The bottom button either finishes the step or launches the system role request built by
 * screeningRoleIntent. The launcher's callback checks the role again and, on success, calls
 * onContinue with the trimmed name. Step draws one numbered row of the explanation card.
 */
package me.mona.assistant.ui.onboarding

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.ui.components.PillField
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body
import me.mona.assistant.ui.theme.display

@Composable
fun CallerIdScreen(onContinue: (agentName: String) -> Unit) {
    val context = LocalContext.current
    // The initial value comes from hasScreeningRole, so a user who already holds the role sees
    // "Continue" and the confirmation row at once. remember keeps this value across recompositions
    // and does not read the role again, so afterwards only the launcher callback updates it.
    val isDefaultScreener = remember { mutableStateOf(hasScreeningRole(context)) }
    val agentName = remember { mutableStateOf("") }

    // Success means either RESULT_OK or the role being held when re-queried. On success the screen
    // continues straight away, so the user does not have to press the button a second time.
    val requestRole = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        isDefaultScreener.value = (result.resultCode == Activity.RESULT_OK) || hasScreeningRole(context)
        // The button can only launch the request while the name is non-blank, so this path
        // normally passes a non-empty name too.
        if (isDefaultScreener.value) onContinue(agentName.value.trim())
    }

    ScreenProgressScaffold(
        step = 1,
        cta = {
            PrimaryButton(
                text = if (isDefaultScreener.value) "Continue" else "Make Equal my caller ID",
                enabled = agentName.value.isNotBlank(),
                onClick = {
                    if (isDefaultScreener.value) {
                        onContinue(agentName.value.trim())
                    } else {
                        // screeningRoleIntent returns null when there is no RoleManager or the
                        // role is unavailable. In that case the tap does nothing and the label
                        // stays unchanged.
                        screeningRoleIntent(context)?.let { requestRole.launch(it) }
                    }
                },
            )
        },
    ) {
        Spacer(Modifier.height(40.dp))
        ScreenHeading(
            eyebrow = "Step 2 of 2",
            title = "Let Equal pick up",
            subtitle = "Mona greets callers by your name, then needs Android's permission to answer",
        )
        Spacer(Modifier.height(24.dp))

        Spacer(Modifier.height(4.dp))
        // The flag passed to PillField is true once anything, even a space, has been typed.
        PillField(agentName.value.isNotEmpty()) {
            BasicTextField(
                value = agentName.value,
                onValueChange = { agentName.value = it },
                singleLine = true,
            )
        }

        Spacer(Modifier.height(22.dp))

        Column(
            Modifier.fillMaxWidth()
                .shadow(10.dp, RoundedCornerShape(22.dp), spotColor = MonaColors.Signal)
                .clip(RoundedCornerShape(22.dp))
                .background(MonaColors.Card)
                .border(1.dp, MonaColors.Hairline, RoundedCornerShape(22.dp))
                .padding(20.dp),
        ) {
            Step(1, "An unknown number rings", "Your phone stays silent.")
            Spacer(Modifier.height(18.dp))
            Step(2, "Your assistant answers", "It asks who is calling and why.")
            Spacer(Modifier.height(18.dp))
            Step(3, "You get the answer", "Then you decide whether to call back.")
        }

        // This confirmation only appears after the role is detected, either at first composition
        // or in the launcher callback.
        if (isDefaultScreener.value) {
            Spacer(Modifier.height(18.dp))
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(MonaColors.Halo)
                    .padding(14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(22.dp).clip(CircleShape).background(MonaColors.Signal),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.White,
                    )
                }
                Spacer(Modifier.width(12.dp))
                Text(
                    "Mona is now your caller ID app",
                    fontFamily = body, fontSize = 14.sp, fontWeight = FontWeight.W600,
                    color = MonaColors.SignalDeep,
                )
            }
        }
    }
}

/**
 * Draws a circled number beside a bold title and a muted detail line, top-aligned so longer detail
 * text wraps under the title.
 */
@Composable
private fun Step(number: Int, title: String, detail: String) {
    Row(verticalAlignment = Alignment.Top) {
        Box(
            Modifier.size(26.dp).clip(CircleShape).background(MonaColors.Halo),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "$number",
                fontFamily = display, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                color = MonaColors.SignalDeep,
            )
        }
        Spacer(Modifier.width(14.dp))
        Column {
            Text(
                title,
                fontFamily = body, fontSize = 15.sp, fontWeight = FontWeight.W600,
                color = MonaColors.Ink,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                detail,
                fontFamily = body, fontSize = 13.sp,
                color = MonaColors.Muted, lineHeight = 18.sp,
            )
        }
    }
}

/**
 * Returns false when the RoleManager service is missing, when the role is not available on this
 * device, or when another app holds it. Only all three checks passing gives true.
 */
fun hasScreeningRole(context: Context): Boolean {
    val roleManager = context.getSystemService(RoleManager::class.java) ?: return false
    return roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) &&
        roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
}

/**
 * Returns null instead of an intent when the request cannot be made. The caller treats that as "do
 * nothing", so a device without the role never launches a request.
 */
fun screeningRoleIntent(context: Context): Intent? {
    val roleManager = context.getSystemService(RoleManager::class.java) ?: return null
    if (!roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) return null
    return roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
}
