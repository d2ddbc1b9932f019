package me.mona.assistant.ui.call

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * Keeps the listening-indicator content as one shared lambda instance.
 */
internal object CallScreenContent {
  // Content for the call screen's AnimatedVisibility: shows the listening indicator.
  internal val listeningIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
    ListeningIndicator()
  }

}
