/*
 * Holds the app's fixed palette as Compose Color constants and three vertical gradient brushes.
 * Theme.kt maps several of them onto Material color roles, and Type.kt uses the ink tones as
 * default text colors. Each literal is ARGB, so the first byte is alpha.
 */
package me.mona.assistant.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Mona's palette. */
object MonaColors {
    // ── Signal — the accent. ──
    val Signal = Color(0xFFF26722)
    /**
     * SignalBright and SignalDeep are opaque lighter and darker variants of Signal; SignalDeep
     * backs the Material secondary role.
     */
    val SignalBright = Color(0xFFFF8340)
    val SignalDeep = Color(0xFFC94E12)

    // Low-alpha tints of Signal.
    val SignalGlow = Color(0x40F26722)
    /**
     * Alpha 0x1F is about 12% and 0x33 about 20%, so HaloDeep is the stronger halo.
     */
    val Halo = Color(0x1FF26722)
    val HaloDeep = Color(0x33F26722)

    // ── Paper — surfaces. ──
    val Paper = Color(0xFF14171C)
    val PaperDeep = Color(0xFF0E1116)
    val Card = Color(0xFF1E232B)
    val Mist = Color(0x0FFFFFFF)          // 6% white
    val Hairline = Color(0x1AFFFFFF)      // 10% white

    // ── Ink — text. ──
    val Ink = Color(0xFFF4F6F8)
    val Muted = Color(0xFF8E99AB)
    val Faint = Color(0xFF5E6878)

    // ── Signal status. ──
    val Unknown = Color(0xFFF2A922)
    val UnknownHalo = Color(0x1FF2A922)   // low-alpha Unknown
    val Spam = Color(0xFFFF5A5F)
    val Good = Color(0xFF3DD68C)

    // ── Night. ──
    val Night = Color(0xFF0B0E12)
    val NightRaised = Color(0xFF191E26)

    // Vertical gradients.
    val paperWash = Brush.verticalGradient(listOf(Color(0xFF181C22), Color(0xFF101319)))
    val signalField = Brush.verticalGradient(listOf(Color(0xFFF97A2E), Color(0xFFDD5410)))
    val nightField = Brush.verticalGradient(listOf(Color(0xFF121721), Color(0xFF080A0E)))
}
