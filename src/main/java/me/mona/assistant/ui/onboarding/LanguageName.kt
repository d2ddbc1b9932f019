/*
 * Singleton function that maps a language code to its Languages display name.
 */
package me.mona.assistant.ui.onboarding

import me.mona.assistant.data.Languages

internal object LanguageName : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = Languages.byCode(it).name
}
