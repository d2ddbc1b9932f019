package me.mona.assistant.ui.onboarding

import java.util.Locale

/**
 * Picks the Spanish text on a Spanish device and the English text everywhere else.
 */
internal fun tr(es: String, en: String): String = if (Locale.getDefault().language == "es") es else en
