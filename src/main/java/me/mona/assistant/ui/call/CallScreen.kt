/*
 * Draws the in-call screen for a voice session from a UserState and SessionState. It shows a
 * header with the voice name, a phase label and the elapsed time, then the CallVisualiser, a
 * scrolling transcript, a listening indicator, any error text and a hang-up button. CallScreen
 * keeps no session data of its own: it redraws from whatever SessionState it receives and reports
 * hang-up only through onHangUp. Bubble draws each transcript line, ListeningIndicator animates
 * bars while the phase is LISTENING, and statusLabel turns each SessionPhase into header text.
 */
package me.mona.assistant.ui.call

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.R
import me.mona.assistant.data.Gender
import me.mona.assistant.data.UserState
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body
import me.mona.assistant.ui.theme.display
import me.mona.assistant.voice.SessionPhase
import me.mona.assistant.voice.SessionState

@Composable
fun CallScreen(user: UserState, state: SessionState, onHangUp: () -> Unit) {
    val listState = rememberLazyListState()
    // Only Gender.FEMALE gets the female avatar; every other gender value falls back to the male
    // drawable.
    val avatarRes = if (user.gender == Gender.FEMALE) R.drawable.avatar_female else R.drawable.avatar_male

    // Keep the transcript scrolled to the latest turn.
    LaunchedEffect(state.turns.size, state.text) {
        // The effect is keyed on both the turn count and the live text, so it reruns when either
        // changes. It targets the last completed turn, so with 3 turns it scrolls to index 2. The
        // faded live bubble placed after that index is not the target, and no scroll happens while
        // there are no turns.
        val count = state.turns.size
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MonaColors.nightField)
            .windowInsetsPadding(WindowInsets.systemBars)
            .padding(horizontal = 20.dp),
    ) {
        Spacer(Modifier.height(18.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(user.voice.name, color = Color.White, fontSize = 24.sp,
                     fontWeight = FontWeight.Bold, fontFamily = display, letterSpacing = (-0.7).sp)
                Text(
                    statusLabel(state),
                    color = if (state.phase == SessionPhase.ERROR) MonaColors.Spam else Color.White.copy(alpha = 0.6f),
                    fontSize = 13.sp, fontFamily = body,
                )
            }
            // Shows the elapsed seconds as zero-padded minutes and seconds, so 125 becomes
            // "02:05". Minutes are not wrapped into hours, so 3725 shows as "62:05".
            Text(
                "%02d:%02d".format(state.seconds / 60, state.seconds % 60),
                color = Color.White.copy(alpha = 0.55f), fontSize = 17.sp, fontWeight = FontWeight.Medium,
                fontFamily = display,
            )
        }

        // The weight lets the visualiser take all the height left over after the fixed-size rows
        // below it.
        CallVisualiser(
            phase = state.phase,
            avatar = avatarRes,
            modifier = Modifier.fillMaxWidth().weight(1f),
        )

        Spacer(Modifier.height(20.dp))

        // The transcript height is capped so a long conversation cannot push the listening
        // indicator and hang-up button off screen.
        LazyColumn(
            state = listState,
            modifier = Modifier.heightIn(max = 210.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(state.turns.size) { idx ->
                val turn = state.turns[idx]
                Bubble(text = turn.text, fromAssistant = turn.fromAssistant)
            }
            // In-progress speech is appended after the completed turns as a faded user bubble, and
            // only while it holds non-whitespace text.
            if (state.text.isNotBlank()) {
                item { Bubble(text = state.text, fromAssistant = false, faded = true) }
            }
        }

        AnimatedVisibility(visible = state.phase == SessionPhase.LISTENING) {
            ListeningIndicator()
        }

        // Error text shows whenever it is non-null, whatever the current phase is.
        state.error?.let {
            Text(it, color = MonaColors.Spam, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
        }

        Spacer(Modifier.height(16.dp))

        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The clip comes before the background and clickable, so the red fill and the touch
            // area are both circular.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFE53935))
                    .clickable(onClick = onHangUp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.CallEnd, contentDescription = "End call", tint = Color.White,
                     modifier = Modifier.size(28.dp))
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Lays out one transcript line: assistant lines sit at the start of the row and user lines at the
 * end. The faded flag dims the text and, for user lines only, the background.
 */
@Composable
private fun Bubble(text: String, fromAssistant: Boolean, faded: Boolean = false) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (fromAssistant) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The bottom corner on the speaker's side is narrowed to 4dp. For an assistant line that
        // is bottomStart, and for a user line it is bottomEnd.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 18.dp, topEnd = 18.dp,
                        bottomStart = if (fromAssistant) 4.dp else 18.dp,
                        bottomEnd = if (fromAssistant) 18.dp else 4.dp,
                    )
                )
                .background(
                    if (fromAssistant) MonaColors.SignalDeep
                    else if (faded) Color.White.copy(alpha = 0.06f) else MonaColors.NightRaised
                )
                .padding(horizontal = 14.dp, vertical = 11.dp),
        ) {
            Text(
                if (fromAssistant) "Assistant" else "You",
                color = Color.White.copy(alpha = 0.55f), fontSize = 11.sp,
            )
            Spacer(Modifier.height(3.dp))
            Text(text, color = if (faded) Color.White.copy(alpha = 0.6f) else Color.White,
                 fontSize = 15.sp, lineHeight = 21.sp)
        }
    }
}

/**
 * Animates four bars, each scaling from 0.4 to 1 of its height over 500ms and back. Each bar's
 * start is delayed by index × 120ms, so bar 3 lags bar 0 by 360ms and the bars ripple instead of
 * moving together.
 */
@Composable
internal fun ListeningIndicator() {
    val transition = rememberInfiniteTransition(label = "listen")
    Row(
        Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(4) { index ->
            val h by transition.animateFloat(
                initialValue = 0.4f, targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(500, delayMillis = index * 120),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "bar$index",
            )
            Box(
                Modifier
                    .padding(horizontal = 3.dp)
                    .width(4.dp)
                    .height(20.dp)
                    .scale(scaleX = 1f, scaleY = h)
                    .clip(CircleShape)
                    .background(MonaColors.Signal)
            )
        }
        Spacer(Modifier.width(12.dp))
        Text("Listening", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
    }
}

/**
 * The when has no else branch, so adding a SessionPhase value will not compile until it gets a
 * label here.
 */
private fun statusLabel(state: SessionState): String = when (state.phase) {
    SessionPhase.IDLE -> "Ready"
    SessionPhase.CONNECTING -> "Connecting..."
    SessionPhase.LISTENING -> "Listening"
    SessionPhase.THINKING -> "Thinking..."
    SessionPhase.SPEAKING -> "Speaking"
    SessionPhase.ENDED -> "Call ended"
    SessionPhase.ERROR -> "Something went wrong"
}
