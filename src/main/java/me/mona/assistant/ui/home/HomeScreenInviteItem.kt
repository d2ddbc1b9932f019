/*
 * Builds a lazy-list item lambda that places a 20dp gap above the invite card and passes the share
 * callback through unchanged.
 */
package me.mona.assistant.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun HomeScreenInviteItem(onShare: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
    InviteCard(onShare = onShare)
}
