/*
 * Builds a lazy-list item lambda holding the home screen's top section in one column: a top bar, a
 * shield card and, when needed, a forwarding prompt. The whole column is drawn through the
 * progress-driven graphics layer, so all three parts fade and shrink together.
 */
package me.mona.assistant.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import me.mona.assistant.data.UserState

internal fun HomeScreenItemColumn(
    progress: Animatable<Float, AnimationVector1D>,
    density: Density,
    user: UserState,
    avatar: Int,
    onOpenSettings: () -> Unit,
    connecting: Boolean,
    onToggleAssistant: (Boolean) -> Unit,
    onCallAssistant: () -> Unit,
    onSetForwarding: () -> Unit,
    onCheckForwarding: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier =
            Modifier.graphicsLayer(
                HomeScreenGraphicsLayer(progress, density),
            ),
    ) {
        TopBar(
            user = user,
            avatar = avatar,
            onOpenSettings = onOpenSettings,
        )
        // The same user state and avatar feed both the top bar and this card; the card's toggle
        // and test-call callbacks are onToggleAssistant and onCallAssistant.
        ShieldCard(
            user = user,
            connecting = connecting,
            onToggle = onToggleAssistant,
            onTestCall = onCallAssistant,
            avatar = avatar,
        )
        // The forwarding prompt appears only while forwarding is not set.
        if (!user.forwardingSet) {
            ForwardingGate(onSet = onSetForwarding, onRecheck = onCheckForwarding)
        }
    }
}
