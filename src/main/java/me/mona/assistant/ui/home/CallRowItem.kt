/*
 * Renders a single lazy-list row by looking up the call at the given index and giving CallRow a
 * callback that hands that call to onOpenCall.
 */
package me.mona.assistant.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.mona.assistant.data.ScreenedCall

internal class CallRowItem(
    private val items: List<ScreenedCall>,
    private val onOpenCall: (ScreenedCall) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val call = items[index]
        CallRow(call, {
            onOpenCall(call)
        })
    }
}
