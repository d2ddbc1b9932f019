/*
 * Builds one dark Material 3 color scheme from MonaColors and installs it, along with
 * MonaTypography, through MaterialTheme for everything inside MonaTheme.
 */
package me.mona.assistant.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only a dark scheme exists and it is never swapped, so the system light or dark setting does not
 * change it; roles not listed keep the darkColorScheme defaults.
 */
private val scheme = darkColorScheme(
    primary = MonaColors.Signal,
    onPrimary = Color.White,
    secondary = MonaColors.SignalDeep,
    tertiary = MonaColors.Unknown,
    background = MonaColors.Paper,
    onBackground = MonaColors.Ink,
    surface = MonaColors.Paper,
    onSurface = MonaColors.Ink,
    surfaceVariant = MonaColors.Card,
    onSurfaceVariant = MonaColors.Muted,
    error = MonaColors.Spam,
    outline = MonaColors.Hairline,
)

/** Applies Mona's color scheme and typography to [content]. */
@Composable
fun MonaTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = scheme, typography = MonaTypography, content = content)
}
