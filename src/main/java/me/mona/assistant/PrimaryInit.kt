/*
 * Creates a fresh Compose state for the primary language, starting as "hi".
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PrimaryInit : Function0<MutableState<String>> {
    override
    fun invoke(): MutableState<String> = mutableStateOf("hi")
}
