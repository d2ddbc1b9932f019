/*
 * Builds a lazy-list item lambda that renders a full-width header row, with a faint label on the
 * left and the number of screened calls on the right.
 */
package me.mona.assistant.ui.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.ui.components.Eyebrow
import me.mona.assistant.ui.theme.MonaColors
import me.mona.assistant.ui.theme.display

/**
 * The returned lambda captures the list, so the count shown is the size of the list passed in when
 * the lambda was built; an empty list shows 0.
 */
internal fun HomeScreenCallsHeader(calls: List<ScreenedCall>): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(start = 22.dp, top = 30.dp, end = 22.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Eyebrow("Screened calls", color = MonaColors.Faint)
        // The weighted spacer takes all leftover width, pushing the count to the end of the row.
        Spacer(Modifier.weight(1f))
        Text(
            calls.size.toString(),
            color = MonaColors.Faint,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = display,
        )
    }
}
