/*
 * Draws one transcript entry as a chat bubble inside a lazy list item, picking the entry by index
 * from the ScreenedCall held by the instance. The entry's fromAssistant flag drives every
 * side-dependent choice: the row's arrangement, which bottom corner is squared, the bubble color
 * and the speaker label.
 */
package me.mona.assistant.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.body

/** One chat bubble of a transcript; Mona's lines left, the caller's right. */
public class TranscriptLineItem(private val call: ScreenedCall) {
    /**
     * The index is used without a bounds check. Callers must pass values from 0 up to the
     * transcript size minus one, such as the indices of the list's items.
     */
    @Composable
    public operator fun LazyItemScope.invoke(index: Int) {
        val m = call.transcript[index]
        // The Row fills the full width so that Arrangement.Start or End has room to push the
        // bubble to the left or right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (m.fromAssistant) Arrangement.Start else Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // widthIn caps the bubble at 290dp, so long text wraps while short text stays narrow.
            // The 4dp corner is the bottom one on the speaker's side: bottomStart for assistant
            // lines, which sit at the start, and bottomEnd for caller lines, which sit at the end.
            Column(
                modifier = Modifier
                    .widthIn(max = 290.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = 16.dp,
                            topEnd = 16.dp,
                            bottomStart = if (m.fromAssistant) 4.dp else 16.dp,
                            bottomEnd = if (m.fromAssistant) 16.dp else 4.dp,
                        ),
                    )
                    .background(if (m.fromAssistant) MonaColors.SignalDeep else MonaColors.Card)
                    .padding(horizontal = 14.dp, vertical = 11.dp),
            ) {
                // The speaker name is drawn at 60% white above the message text, which is full
                // white, so the label reads as secondary to the text.
                Text(
                    if (m.fromAssistant) "Mona" else "Caller",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 11.sp,
                    fontFamily = body,
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    m.text,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontFamily = body,
                    lineHeight = 21.sp,
                )
            }
        }
    }
}
