package me.mona.assistant.ui.home

import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.ui.components.PrimaryButton
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body
import me.mona.assistant.ui.theme.display

/** One screened call: what they wanted, the recordings and the transcript. */
@Composable
fun CallDetailScreen(
    call: ScreenedCall,
    onBack: () -> Unit,
    onSave: (ScreenedCall) -> Unit,
    onDone: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().background(MonaColors.paperWash).windowInsetsPadding(WindowInsets.systemBars),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MonaColors.Ink,
                modifier = Modifier.size(24.dp).clickable(onClick = onBack),
            )
            Spacer(Modifier.width(16.dp))
            Column {
                Text(call.title, color = MonaColors.Ink, fontFamily = display, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(call.number.ifBlank { "No number" }, color = MonaColors.Muted, fontFamily = body, fontSize = 13.sp)
            }
        }
        HorizontalDivider(color = MonaColors.Hairline)
        LazyColumn(
            Modifier.weight(1f).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { Spacer(Modifier.height(8.dp)) }
            item { with(CallSummaryItem(call)) { invoke() } }
            items(call.transcript.size) { index -> with(TranscriptLineItem(call)) { invoke(index) } }
        }
        Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
            Text(
                "Save to contacts",
                modifier = Modifier.fillMaxWidth().clickable { onSave(call) }.padding(vertical = 8.dp),
                color = MonaColors.Signal, fontFamily = body, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            PrimaryButton(text = "Done", enabled = true, onClick = onDone)
        }
    }
}

/** The call's recordings; one plays at a time, and tapping the one playing stops it. */
@Composable
internal fun RecordingStrip(recordings: List<String>) {
    // An empty url means nothing is playing.
    var playingUrl by remember { mutableStateOf("") }
    val player = remember { MediaPlayer() }
    DisposableEffect(Unit) { PlayerDisposeEffect(this, player) }

    fun toggle(url: String) {
        runCatching {
            player.reset()
            if (playingUrl == url) {
                playingUrl = ""
                return
            }
            player.setDataSource(url)
            player.setOnCompletionListener { playingUrl = "" }
            player.prepare()
            player.start()
            playingUrl = url
        }.onFailure { playingUrl = "" }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        recordings.forEachIndexed { i, url ->
            val playing = playingUrl == url
            Row(
                Modifier
                    .clip(CircleShape)
                    .background(if (playing) MonaColors.Halo else MonaColors.Card)
                    .border(1.dp, if (playing) MonaColors.Signal else MonaColors.Hairline, CircleShape)
                    .clickable { toggle(url) }
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    if (playing) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                    contentDescription = if (playing) "Stop recording ${i + 1}" else "Play recording ${i + 1}",
                    tint = if (playing) MonaColors.Signal else MonaColors.Ink,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text("Recording ${i + 1}", color = MonaColors.Ink, fontFamily = body, fontSize = 13.sp)
            }
        }
    }
}
