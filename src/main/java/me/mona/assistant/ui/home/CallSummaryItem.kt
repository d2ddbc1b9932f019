/*
 * Renders the top part of one screened call's detail list: a bordered card showing the call's
 * summary, then a recording strip if the call has recordings, then a "THE CALL" label if it has a
 * transcript. Everything it shows is read from the single ScreenedCall held by the instance, so
 * one instance is made per call.
 */
package me.mona.assistant.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body

/** Summary card, optional recordings, then the transcript heading.
 *  Transcript lines follow as separate items via [TranscriptLineItem]. */
public class CallSummaryItem(private val call: ScreenedCall) {
    /**
     * As an extension on LazyItemScope, this can only be called inside a lazy list item. It emits
     * the card, strip, spacers and label as sibling nodes, with no container of its own.
     */
    @Composable
    public operator fun LazyItemScope.invoke() {
        // Clip comes before background so the Halo fill follows the 18dp corners. The border
        // reuses the same shape so the outline matches it. Padding is last, so the 16dp inset sits
        // inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(MonaColors.Halo)
                .border(1.dp, MonaColors.Signal.copy(alpha = 0.3f), RoundedCornerShape(18.dp))
                .padding(16.dp),
        ) {
            Text(
                "WHAT THEY WANTED",
                color = MonaColors.Signal,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = body,
                letterSpacing = 1.4.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                call.summary,
                color = MonaColors.Ink,
                fontSize = 16.sp,
                fontFamily = body,
                lineHeight = 23.sp,
            )
        }

        // With no recordings, both the strip and its 18dp gap are left out, so the card is not
        // followed by empty space meant for the strip.
        if (call.recordings.isNotEmpty()) {
            Spacer(Modifier.height(18.dp))
            RecordingStrip(call.recordings)
        }

        // This gap is unconditional. A call with neither recordings nor transcript still ends with
        // 18dp of space below the card.
        Spacer(Modifier.height(18.dp))
        // The heading and its 10dp gap appear only when there are transcript lines to introduce.
        if (call.transcript.isNotEmpty()) {
            Text(
                "THE CALL",
                color = MonaColors.Faint,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = body,
                letterSpacing = 1.4.sp,
            )
            Spacer(Modifier.height(10.dp))
        }
    }
}
