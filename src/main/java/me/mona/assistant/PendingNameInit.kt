/*
 * Creates a fresh Compose state for the pending name, starting as an empty string.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingNameInit : Function0<MutableState<String>> {
    override
    fun invoke(): MutableState<String> = mutableStateOf("")
}
