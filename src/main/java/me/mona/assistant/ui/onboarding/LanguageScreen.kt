package me.mona.assistant.ui.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.data.Language
import me.mona.assistant.data.Languages
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.components.SelectableCard
import me.mona.assistant.ui.theme.MonaColors

// Upper bound on how many languages can be picked in the grid.
private const val MAX_LANGUAGES = 3

/**
 * Runs in two phases controlled by confirmed: first a grid where up to MAX_LANGUAGES codes are
 * toggled, then a list of only the picked languages where one is chosen as primary. Continue hands
 * the picked codes, in the order they were tapped, and the primary code to onContinue.
 */
@Composable
fun LanguageScreen(onContinue: (List<String>, String) -> Unit) {
    // New codes are appended and removed ones dropped, so the list keeps tap order and
    // picked.first() is the earliest-tapped code still selected.
    var picked by remember { mutableStateOf(listOf<String>()) }
    var confirmed by remember { mutableStateOf(false) }
    // Stays null until Confirm is pressed, which is why the Continue button checks it before
    // enabling.
    var primary by remember { mutableStateOf<String?>(null) }

    ScreenProgressScaffold(
        step = 3,
        cta = {
            if (!confirmed) {
                // Confirm needs at least one pick, so picked.first() cannot fail here. It only
                // fills primary when none is set, so an existing choice is kept.
                PrimaryButton("Confirm", enabled = picked.isNotEmpty(), onClick = { confirmed = true; if (primary == null) primary = picked.first() })
            } else {
                // The !! holds because this button is enabled only when primary is non-null.
                // Confirm also always sets primary from a non-empty list.
                PrimaryButton("Continue", enabled = primary != null, onClick = { onContinue(picked, primary!!) })
            }
        },
    ) {
        Spacer(Modifier.height(48.dp))
        ScreenHeading(
            title = "Which languages?",
            subtitle = "Your assistant switches to whichever one the caller speaks",
            eyebrow = "Step 4 of 7",
        )
        Spacer(Modifier.height(24.dp))
        // The grid and the primary list are driven by the same flag with opposite values, so only
        // one of them is visible at a time.
        AnimatedVisibility(visible = !confirmed) {
            // Toggle rule: a code already picked is removed, and a new code is added only while
            // fewer than MAX_LANGUAGES are picked. For example, with three picked, tapping a
            // fourth leaves the list unchanged, while tapping one of the three drops the count to
            // two.
            LanguageGrid(
                picked = picked,
                onToggle = { code ->
                    picked = if (picked.contains(code)) picked - code
                             else if (picked.size < MAX_LANGUAGES) picked + code else picked
                },
            )
        }
        AnimatedVisibility(visible = confirmed) {
            Column {
                Text(
                    "Pick one to answer with first — Mona switches whenever you change languages.",
                    color = MonaColors.Faint, fontSize = 14.sp, lineHeight = 20.sp,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
                Spacer(Modifier.height(10.dp))
                // Codes that Languages.byCode cannot resolve are skipped without a row. Rows
                // follow the order in picked.
                picked.forEach { code ->
                    val lang = Languages.byCode(code) ?: return@forEach
                    // Tapping a row makes that code the primary. The selected flag compares each
                    // row against primary, so exactly one row shows as chosen.
                    PrimaryLanguageRow(lang, selected = primary == code) {
                        primary = code
                        confirmed = false
                        confirmed = true
                    }
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }
}

/**
 * Lays out Languages.ALL three per row. Each tile has weight 1f, so tiles share their own row's
 * width. With seven languages the rows hold 3, 3 and 1, and the last tile spans the full width.
 */
@Composable
internal fun LanguageGrid(picked: List<String>, onToggle: (String) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(MonaColors.Mist)
            .padding(14.dp),
    ) {
        // The 3 in this text is written separately from MAX_LANGUAGES, so changing one does not
        // update the other.
        Text(
            "Pick up to 3 languages you prefer your assistant to talk to",
            color = MonaColors.Faint, fontSize = 14.sp, lineHeight = 20.sp,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
        )
        Spacer(Modifier.height(8.dp))
        for (row in Languages.ALL.chunked(3)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (lang in row) {
                    LanguageTile(lang, picked.contains(lang.code), Modifier.weight(1f)) { onToggle(lang.code) }
                }
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

/**
 * Fixed at 118dp tall. Recommended languages reserve 20dp at the bottom so the centered glyph and
 * name sit above the bottom-aligned chip.
 */
@Composable
private fun LanguageTile(lang: Language, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    SelectableCard(selected = selected, onClick = onClick, modifier = modifier.height(118.dp), shape = RoundedCornerShape(14.dp)) {
        Column(
            Modifier.fillMaxSize().padding(bottom = if (lang.recommended) 20.dp else 0.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(lang.glyph, color = MonaColors.Ink, fontSize = 32.sp, fontWeight = FontWeight.Normal)
            Spacer(Modifier.height(8.dp))
            Text(lang.name, color = MonaColors.Muted, fontSize = 13.sp)
        }
        if (lang.recommended) {
            // The chip background animates between colors when selection changes. The label text
            // switches to white at the same moment without animating.
            val chipBg by animateColorAsState(if (selected) MonaColors.Signal else MonaColors.HaloDeep, label = "chipbg")
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(chipBg)
                    .padding(vertical = 3.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Recommended", color = if (selected) Color.White else MonaColors.Signal, fontSize = 10.sp, textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * Radio-style row: the border color animates with selection, while border widths and the inner dot
 * change immediately.
 */
@Composable
internal fun PrimaryLanguageRow(lang: Language, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    val border by animateColorAsState(if (selected) MonaColors.Signal else MonaColors.Hairline, label = "primaryborder")
    // Clipping comes before clickable, so the press indication stays inside the rounded shape.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            .clip(shape)
            .border(BorderStroke(if (selected) 1.5.dp else 1.dp, border), shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp),
    ) {
        Text(lang.glyph, color = if (selected) MonaColors.Signal else MonaColors.Ink, fontSize = 20.sp)
        Spacer(Modifier.width(18.dp))
        Text(lang.name, color = MonaColors.Ink, fontSize = 16.sp)
        // This weighted spacer takes up the leftover width, pushing the radio circle to the row's
        // right edge.
        Spacer(Modifier.weight(1f))
        Box(
            Modifier
                .size(22.dp)
                .clip(CircleShape)
                .border(BorderStroke(if (selected) 2.dp else 1.5.dp, if (selected) MonaColors.Signal else MonaColors.Faint), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The filled 11dp dot appears only for the selected row. Unselected rows show just the
            // outlined ring.
            if (selected) Box(Modifier.size(11.dp).clip(CircleShape).background(MonaColors.Signal))
        }
    }
}
