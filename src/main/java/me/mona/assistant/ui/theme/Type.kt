/*
 * Defines the app's font families and the Material Typography that MonaTheme installs. The display
 * family sets headings and the body family sets the rest. Each family lists one entry per weight,
 * all from a single variable font file, and each entry is built by the private variable helper.
 */
package me.mona.assistant.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import me.mona.assistant.R

// Variable fonts bundled in res/font/; the weight is set both via `weight` and
// the font's wght axis.
val display = FontFamily(
    variable(R.font.bricolage_var, FontWeight.Medium),
    variable(R.font.bricolage_var, FontWeight.SemiBold),
    variable(R.font.bricolage_var, FontWeight.Bold),
    variable(R.font.bricolage_var, FontWeight.ExtraBold),
)
/**
 * Compose picks the entry whose weight matches the requested one, so the SemiBold titles below use
 * the SemiBold entry.
 */
val body = FontFamily(
    variable(R.font.instrument_var, FontWeight.Normal),
    variable(R.font.instrument_var, FontWeight.Medium),
    variable(R.font.instrument_var, FontWeight.SemiBold),
    variable(R.font.instrument_var, FontWeight.Bold),
)

// The splash screen's three faces.
val InstrumentSerif = FontFamily(Font(R.font.instrument_serif))
/**
 * Each of these holds a single Font at the default weight and style.
 */
val Newsreader = FontFamily(Font(R.font.newsreader))
val JetBrainsMono = FontFamily(Font(R.font.jetbrains_mono))

/**
 * The color is passed positionally as the first argument. labelLarge has no color, so text using
 * it takes its color from the surrounding content color, such as a button's.
 */
val MonaTypography = Typography(
    displayLarge = TextStyle(MonaColors.Ink, 40.sp, FontWeight.ExtraBold, fontFamily = display, letterSpacing = (-1.4).sp, lineHeight = 43.sp),
    displayMedium = TextStyle(MonaColors.Ink, 32.sp, FontWeight.ExtraBold, fontFamily = display, letterSpacing = (-1.1).sp, lineHeight = 35.sp),
    displaySmall = TextStyle(MonaColors.Ink, 26.sp, FontWeight.Bold, fontFamily = display, letterSpacing = (-0.8).sp, lineHeight = 30.sp),
    headlineMedium = TextStyle(MonaColors.Ink, 21.sp, FontWeight.Bold, fontFamily = display, letterSpacing = (-0.5).sp, lineHeight = 26.sp),
    titleLarge = TextStyle(MonaColors.Ink, 17.sp, FontWeight.SemiBold, fontFamily = body, letterSpacing = (-0.2).sp, lineHeight = 22.sp),
    titleMedium = TextStyle(MonaColors.Ink, 15.sp, FontWeight.SemiBold, fontFamily = body, lineHeight = 20.sp),
    bodyLarge = TextStyle(MonaColors.Muted, 16.sp, FontWeight.Normal, fontFamily = body, lineHeight = 24.sp),
    bodyMedium = TextStyle(MonaColors.Muted, 14.sp, FontWeight.Normal, fontFamily = body, lineHeight = 20.sp),
    labelLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = body, letterSpacing = (-0.1).sp),
    labelMedium = TextStyle(MonaColors.Faint, 11.sp, FontWeight.SemiBold, fontFamily = body, letterSpacing = 1.4.sp, lineHeight = 14.sp),
    labelSmall = TextStyle(MonaColors.Faint, 12.sp, FontWeight.Medium, fontFamily = body, lineHeight = 16.sp),
    // headlineLarge, headlineSmall, titleSmall and bodySmall keep the Material defaults.
)

/**
 * FontVariation.weight takes the numeric weight, so FontWeight.SemiBold sets the wght axis to 600.
 * The opt-in is needed because variationSettings is experimental.
 */
@OptIn(ExperimentalTextApi::class)
private fun variable(resId: Int, weight: FontWeight): Font =
    Font(resId, weight, variationSettings = FontVariation.Settings(FontVariation.weight(weight.weight)))
