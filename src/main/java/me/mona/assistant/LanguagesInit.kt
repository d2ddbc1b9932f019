/*
 * Creates a fresh Compose state holding the language list, starting as "hi" then "en".
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LanguagesInit : Function0<MutableState<List<String>>> {
    override
    fun invoke(): MutableState<List<String>> = mutableStateOf(listOf("hi", "en"))
}
