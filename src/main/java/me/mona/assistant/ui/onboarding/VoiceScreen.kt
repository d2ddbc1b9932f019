/*
 * Runs an onboarding step where the user picks an assistant voice from a two-column card grid,
 * hears a synthesized greeting in a chosen language, and confirms the choice. All state lives in
 * remembered mutable states inside VoiceScreen: the selected voice id, the preview language, the
 * ids of the playing and loading voices, an error message and the current playback job. Tapping a
 * card calls preview, which launches a coroutine that fetches audio through ElevenLabs.speech and
 * hands the file to VoicePlayer. The cards read the playing and loading ids to choose their badge
 * icon. Confirm stops playback and passes the selected id to onContinue.
 */
package me.mona.assistant.ui.onboarding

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.mona.assistant.data.AssistantVoice
import me.mona.assistant.data.Languages
import me.mona.assistant.data.Voices
import me.mona.assistant.net.ElevenLabs
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.components.ScreenHeading
import me.mona.assistant.ui.components.ScreenProgressScaffold
import me.mona.assistant.ui.components.SelectableCard
import me.mona.assistant.ui.components.VoiceOrb
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.voice.VoicePlayer

@Composable
fun VoiceScreen(
    languages: List<String>,
    primaryLanguage: String,
    onContinue: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that recompositions reuse one player, which lets later taps and the dispose
    // hook stop the same instance.
    val player = remember { VoicePlayer() }
    // Stays null until the first tap, which keeps Confirm disabled until then.
    val selected = remember { mutableStateOf<String?>(null) }
    // Starts at primaryLanguage and changes only when a language chip is tapped.
    val previewLanguage = remember { mutableStateOf(primaryLanguage) }
    // Playing and loading hold a voice id rather than a Boolean, so each card lights up only when
    // the stored id equals its own.
    val playing = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Holds the most recently launched preview coroutine so the next tap can cancel it.
    val playJob = remember { mutableStateOf<Job?>(null) }

    // Keyed on Unit, so the effect is set up once, and onDispose stops audio when the screen
    // leaves composition.
    DisposableEffect(Unit) {
        onDispose { player.stop() }
    }

    // Selects the voice; tapping the one already playing stops it, otherwise its greeting is synthesized and played.
    fun preview(voice: AssistantVoice) {
        selected.value = voice.id
        error.value = null
        // A second tap on the voice that is playing works as a toggle: sound stops, but the voice
        // stays selected.
        if (playing.value == voice.id) {
            playJob.value?.cancel()
            player.stop()
            playing.value = null
            return
        }

        // Stopping the previous job and player before launching keeps two previews from sounding
        // at once.
        playJob.value?.cancel()
        player.stop()
        // The cancelled job can no longer clear its playing mark, so it is cleared here.
        playing.value = null
        playJob.value = scope.launch {
            loading.value = voice.id
            // The language is read when the job starts, so tapping a chip during synthesis only
            // affects the next preview.
            val text = Languages.greeting(previewLanguage.value, voice.id)
            val result = ElevenLabs.speech(context, text, voice.elevenId)
            loading.value = null
            // If synthesis fails, the message is stored in error, and the panel below shows it in
            // place of its usual hint.
            result.onSuccess { file ->
                playing.value = voice.id
                player.play(file)
                playing.value = null
            }.onFailure {
                error.value = "Preview unavailable. You can still continue."
            }
        }
    }

    ScreenProgressScaffold(
        step = 4,
        cta = {
            PrimaryButton(
                text = "Confirm",
                enabled = selected.value != null,
                onClick = {
                    player.stop()
                    onContinue(selected.value!!)
                }
            )
        }
    ) {
        Spacer(Modifier.height(52.dp))
        ScreenHeading("Pick a voice", "Tap to hear each one say hello in your language", eyebrow = "Step 5 of 7")
        Spacer(Modifier.height(24.dp))
        // Pairs the voices into rows; for example, five voices give rows of 2, 2 and 1, and the
        // lone card takes the full width because it is the only weighted child.
        Voices.ALL.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { voice ->
                    VoiceCard(
                        voice = voice,
                        selected = selected.value == voice.id,
                        playing = playing.value == voice.id,
                        loading = loading.value == voice.id,
                        onClick = { preview(voice) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // Adds vertical spacing after every row, including the last one.
            Spacer(Modifier.height(12.dp))
        }

        Spacer(Modifier.height(8.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(MonaColors.Mist)
                .padding(16.dp)
        ) {
            Text("Language Preview", color = MonaColors.Ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(10.dp))
            // Before any voice is selected, the preview text uses the "cleo" id.
            Text(
                text = Languages.greeting(previewLanguage.value, selected.value ?: "cleo"),
                color = MonaColors.Ink,
                fontSize = 15.sp,
                lineHeight = 22.sp
            )
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Draws one chip per code in languages, labelled with the name from
                // Languages.byCode.
                languages.forEach { code ->
                    LanguageChip(
                        label = Languages.byCode(code).name,
                        selected = previewLanguage.value == code,
                        onClick = { previewLanguage.value = code }
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // An error replaces the hint and changes its colour from Faint to Ink; the next
            // preview tap clears it.
            Text(
                text = error.value ?: "You can change the languages in settings later too.",
                color = if (error.value != null) MonaColors.Ink else MonaColors.Faint,
                fontSize = 13.sp
            )
        }
    }
}

/**
 * Draws a fixed-height card with the voice's gradient orb, which pulses while playing, plus its
 * name and tagline. When selected, it adds a corner badge showing a spinner, a pause icon or a
 * play icon.
 */
@Composable
private fun VoiceCard(
    voice: AssistantVoice,
    selected: Boolean,
    playing: Boolean,
    loading: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    SelectableCard(
        selected = selected,
        onClick = onClick,
        modifier = modifier.height(178.dp),
        shape = RoundedCornerShape(18.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            VoiceOrb(
                start = voice.orbStart,
                end = voice.orbEnd,
                modifier = Modifier.size(78.dp),
                pulsing = playing
            )
            Spacer(Modifier.height(14.dp))
            Text(voice.name, color = MonaColors.Ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(voice.tagline, color = MonaColors.Muted, fontSize = 13.sp, textAlign = TextAlign.Center)
        }

        // The badge appears only on the selected card, so the loading and playing states are shown
        // only for the selected voice.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(MonaColors.Ink.copy(alpha = 0.75f)),
                contentAlignment = Alignment.Center
            ) {
                // Loading is checked first, so the spinner wins if both flags are set.
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.size(13.dp), color = Color.White, strokeWidth = 1.5.dp)
                } else if (playing) {
                    Icon(Icons.Filled.Pause, contentDescription = "Pause preview", tint = Color.White, modifier = Modifier.size(14.dp))
                } else {
                    Icon(Icons.Filled.PlayArrow, contentDescription = "Play preview", tint = Color.White, modifier = Modifier.size(15.dp))
                }
            }
        }
    }
}

/**
 * Draws a pill-shaped, clickable language label whose border and text switch to the Signal colour
 * when selected.
 */
@Composable
private fun LanguageChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .border(BorderStroke(1.dp, if (selected) MonaColors.Signal else MonaColors.Hairline), CircleShape)
            .clickable { onClick() }
            .padding(horizontal = 18.dp, vertical = 9.dp)
    ) {
        Text(label, color = if (selected) MonaColors.Signal else MonaColors.Ink, fontSize = 14.sp)
    }
}
