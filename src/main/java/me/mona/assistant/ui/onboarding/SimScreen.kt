/*
 * Shows an onboarding step where the user picks which SIM the assistant will handle calls on.
 * readSims builds the card list once, SimScreen keeps the chosen slot number, and it draws one
 * SimRow per card. The button then reports the chosen card to onContinue as a "SIM n: carrier"
 * summary. Each row animates its border when selected and tints its badge through carrierColor.
 */
package me.mona.assistant.ui.onboarding

import android.content.Context
import android.telephony.SubscriptionManager
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.theme.MonaColors

@Composable
fun SimScreen(fallbackNumber: String, onContinue: (summary: String) -> Unit) {
    val context = LocalContext.current
    // With no remember keys, the list is read on first composition and kept across recompositions,
    // so later permission or subscription changes are not re-read here.
    val sims = remember { readSims(context, fallbackNumber) }
    // Starts on the lowest slot because readSims sorts by slot. readSims always returns at least
    // one card, so this is non-null at start, which keeps the button enabled.
    var selectedSlot by remember { mutableStateOf<Int?>(sims.firstOrNull()?.slot) }

    ScreenProgressScaffold(
        step = 6,
        cta = {
            PrimaryButton(
                "Activate On This SIM",
                selectedSlot != null,
                {
                    // first() finds a match because selectedSlot is only ever set from a slot in
                    // sims. If two cards share a slot number, both rows show as selected and the
                    // first card is reported.
                    val card = sims.first { it.slot == selectedSlot }
                    onContinue("SIM ${card.slot}: ${card.carrier}")
                },
            )
        },
    ) {
        Spacer(Modifier.height(48.dp))
        ScreenHeading(
            title = "Which SIM?",
            subtitle = "The assistant handles calls on one SIM at a time",
            eyebrow = "Step 7 of 7",
        )
        Spacer(Modifier.height(28.dp))

        for (card in sims) {
            val selected = selectedSlot == card.slot
            SimRow(card = card, selected = selected, onClick = { selectedSlot = card.slot })
            Spacer(Modifier.height(14.dp))
        }
    }
}

@Composable
private fun SimRow(card: SimCard, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    // Animates between the two colours whenever selected flips. The label only names the animation
    // for tooling.
    val border by animateColorAsState(
        targetValue = if (selected) MonaColors.Signal else MonaColors.Hairline,
        label = "simborder",
    )
    // Clipping comes before background and border, so the tint and the click ripple follow the
    // rounded shape.
    Row(
        Modifier
            .fillMaxWidth()
            .height(78.dp)
            .clip(shape)
            .background(if (selected) MonaColors.Halo else Color.Transparent)
            .border(BorderStroke(if (selected) 1.5.dp else 1.dp, border), shape)
            .clickable { onClick() }
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Carrier mark — color-coded first two letters.
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(carrierColor(card.carrier)),
            contentAlignment = Alignment.Center,
        ) {
            // Shows at most the first two characters, so the "Mobile" fallback card shows "Mo".
            Text(
                card.carrier.take(2),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(16.dp))
        Column {
            Text(
                "SIM ${card.slot}: ${card.carrier}",
                color = MonaColors.Ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(3.dp))
            Text(card.number, color = MonaColors.Muted, fontSize = 14.sp)
        }
    }
}

/**
 * Branches are checked in order and the first case-insensitive substring match wins. Any name
 * containing "vi" anywhere gets the third colour unless "Jio" or "Airtel" matched first.
 */
private fun carrierColor(carrier: String): Color = when {
    carrier.contains("Jio", ignoreCase = true) -> Color(0xFF0A2885)
    carrier.contains("Airtel", ignoreCase = true) -> Color(0xFFE40000)
    carrier.contains("Vi", ignoreCase = true) || carrier.contains("Vodafone", ignoreCase = true) -> Color(0xFFE60000)
    carrier.contains("BSNL", ignoreCase = true) -> Color(0xFF00589C)
    else -> MonaColors.SignalDeep
}

/**
 * Lists the device's active SIMs, sorted by slot.
 * Without READ_PHONE_STATE, with no active subscriptions, or on any error,
 * falls back to a single card with the number the user entered earlier.
 */
private fun readSims(context: Context, fallbackNumber: String): List<SimCard> {
    // Without the permission, no subscription query is attempted and the single fallback card is
    // returned.
    val hasPermission = ContextCompat.checkSelfPermission(
        context, android.Manifest.permission.READ_PHONE_STATE,
    ) == android.content.pm.PackageManager.PERMISSION_GRANTED

    if (hasPermission) {
        // runCatching turns any thrown exception into a fall-through to the fallback card. It is
        // inline, so the return inside it exits readSims directly.
        runCatching {
            val sm = context.getSystemService(SubscriptionManager::class.java)
            // A missing service or a null list both become empty, which also leads to the
            // fallback.
            val infos = sm?.activeSubscriptionInfoList.orEmpty()
            if (infos.isNotEmpty()) {
                // simSlotIndex is zero-based, so index 1 becomes slot 2. A negative index uses the
                // entry's list position plus one, e.g. -1 at position 0 becomes slot 1. A blank
                // carrier becomes "SIM", and a blank number becomes "+91" followed by
                // fallbackNumber.
                return infos.mapIndexed { i, info ->
                    SimCard(
                        slot = info.simSlotIndex.takeIf { it >= 0 }?.plus(1) ?: (i + 1),
                        carrier = info.carrierName?.toString()?.ifBlank { null } ?: "SIM",
                        number = info.number?.ifBlank { null } ?: "+91$fallbackNumber",
                    )
                }.sortedBy { it.slot }
            }
        }
    }

    // Fallback: single SIM card from what the user entered.
    return listOf(SimCard(slot = 1, carrier = "Mobile", number = "+91$fallbackNumber"))
}
