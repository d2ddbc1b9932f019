/*
 * Renders the language step of onboarding: a tappable summary of the picked language codes, then a
 * card with one selectable row per pick. AnimatedLanguageContent holds three shared MutableState
 * objects. Inside an AnimatedVisibilityScope it passes the current pick list and the primary state
 * down to LanguageContent. Tapping the summary runs EditPicksAction, which sets confirmed to
 * false. Tapping a row runs LanguageSelectAction, which writes that row's code into primary. The
 * callbacks are small function classes kept with remember, so recompositions reuse the same
 * instances.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.data.Languages
import me.mona.assistant.ui.theme.MonaColors

/**
 * Rows are built from the picks alone, and a row is selected only when its code equals
 * primary.value. A primary that is not among the picks therefore leaves every row unselected.
 */
@Composable
private fun LanguageContent(
    picked: List<String>,
    primary: MutableState<String>,
    onEditPicks: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Summary row: picked languages + edit icon.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MonaColors.Mist)
                .clickable(onClick = onEditPicks)
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Each pick shows its language name, or the raw code when the lookup finds nothing,
            // joined with a comma and a space. For a known code followed by an unknown one, the
            // label reads "Name, code".
            Text(
                picked.joinToString(", ", transform = PickedLabelTransform()),
                color = MonaColors.Ink, fontSize = 15.sp, modifier = Modifier.weight(1f),
            )
            Icon(Icons.Outlined.Edit, "Change languages", tint = MonaColors.Muted,
                modifier = Modifier.size(18.dp))
        }
        Spacer(Modifier.height(16.dp))
        // Primary selection card.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .border(BorderStroke(1.dp, MonaColors.Hairline), RoundedCornerShape(16.dp))
                .padding(16.dp),
        ) {
            Text("Select Primary Language", color = MonaColors.Ink, fontSize = 17.sp,
                fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("Your assistant will greet in this language." , color = MonaColors.Muted,
                fontSize = 14.sp)
            Spacer(Modifier.height(14.dp))
            // Each pick adds a row and a 10dp spacer in list order, so the last row is followed by
            // a spacer too. An empty list leaves only the headings.
            for (code in picked) {
                val lang = Languages.byCode(code)
                // remember is keyed on code, so each row keeps its action across recompositions,
                // and a row whose code changes gets a new one.
                PrimaryLanguageRow(
                    lang = lang,
                    selected = primary.value == code,
                    onClick = remember(code) { LanguageSelectAction(code, primary) },
                )
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

/** Un-confirms the picked languages. */
class EditPicksAction(private val confirmed: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmed.value = false
    }
}

class AnimatedLanguageContent(
    private val confirmed: MutableState<Boolean>,
    private val picked: MutableState<List<String>>,
    private val primary: MutableState<String>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // Built once per composition of Content. It holds the state object rather than its value,
        // so each tap writes to the current confirmed state.
        val onEditPicks = remember { EditPicksAction(confirmed) }
        LanguageContent(
            picked = picked.value,
            primary = primary,
            onEditPicks = onEditPicks,
        )
    }
}

class LanguageSelectAction(private val code: String, private val primary: MutableState<String>) : () -> Unit {
    override operator fun invoke() {
        primary.value = code
    }
}

class PickedLabelTransform : (String) -> CharSequence {
    override operator fun invoke(code: String): CharSequence {
        // An unknown code is shown as it is instead of as a blank.
        return (Languages.byCode(code)?.name ?: code)
    }
}
