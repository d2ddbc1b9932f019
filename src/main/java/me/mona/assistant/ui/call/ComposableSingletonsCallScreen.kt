package me.mona.assistant.ui.call

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * Keeps the listening-indicator content as one shared lambda instance.
 */
internal object ComposableSingletonsCallScreenKt {
  // Content for the call screen's AnimatedVisibility: shows the listening indicator.
  internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
    ListeningIndicator()
  }

}
