/*
 * Shows an onboarding step where the user picks one of two assistant avatars and is greeted by the
 * first word of their name. The choice lives only in local state inside GenderScreen. Each
 * GenderCard reports a tap through its onClick, which writes that state, and the cards then redraw
 * with a highlighted border, label colour and corner dot. Next stays disabled until a choice
 * exists, and only then hands the chosen Gender to onContinue.
 */
package me.mona.assistant.ui.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.mona.assistant.R
import me.mona.assistant.data.Gender
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.components.SelectableCard
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body

@Composable
fun GenderScreen(name: String, onContinue: (Gender) -> Unit) {
    // Null means nothing has been picked yet. remember keeps the choice across recompositions of
    // this screen.
    var selected by remember { mutableStateOf<Gender?>(null) }

    // The button is enabled only when selected is non-null, which is what lets the !! in onClick
    // hold when it runs.
    ScreenProgressScaffold(
        step = 2,
        cta = {
            PrimaryButton(
                text = "Next",
                enabled = selected != null,
                onClick = { onContinue(selected!!) },
            )
        },
    ) {
        Spacer(Modifier.height(56.dp))
        // substringBefore(' ') keeps the text before the first space, so "first second" becomes
        // "first". A name with no space is used whole.
        ScreenHeading(
            title = "Nice to meet you, ${name.substringBefore(' ')}",
            subtitle = "Pick the face your assistant wears",
            eyebrow = "Step 3 of 7",
        )
        Spacer(Modifier.height(36.dp))

        // Each card's weight(1f) gives both cards an equal share of the row width left after the
        // 14 dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each tap overwrites the previous choice, so at most one card is selected. Tapping
            // the already selected card leaves it selected.
            GenderCard(
                label = "Male",
                avatar = R.drawable.avatar_male,
                selected = selected == Gender.MALE,
                modifier = Modifier.weight(1f),
                onClick = { selected = Gender.MALE },
            )
            GenderCard(
                label = "Female",
                avatar = R.drawable.avatar_female,
                selected = selected == Gender.FEMALE,
                modifier = Modifier.weight(1f),
                onClick = { selected = Gender.FEMALE },
            )
        }
    }
}

/**
 * Draws one avatar choice. The selected flag only drives styling, and the tap goes straight to
 * SelectableCard.
 */
@Composable
private fun GenderCard(
    label: String,
    avatar: Int,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier, which carries the row weight, gets a fixed 196 dp height so both
    // cards match.
    SelectableCard(
        selected = selected,
        onClick = onClick,
        modifier = modifier.height(196.dp),
        shape = RoundedCornerShape(22.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription leaves the image unannounced to accessibility services, so
            // the label below carries the meaning. Crop fills the 92 dp circle, and the border
            // uses the same CircleShape so it traces the clipped edge.
            Image(
                painter = painterResource(avatar),
                contentDescription = null,
                modifier = Modifier
                    .size(92.dp)
                    .clip(CircleShape)
                    .border(BorderStroke(2.dp, if (selected) MonaColors.Signal else MonaColors.Hairline), CircleShape),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                label,
                color = if (selected) MonaColors.Signal else MonaColors.Ink,
                fontFamily = body,
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp,
            )
        }

        // The dot is emitted after the Column, so it draws on top of it. align(TopEnd) pins it to
        // the card's corner inside the 12 dp padding.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(MonaColors.Signal),
            )
        }
    }
}
