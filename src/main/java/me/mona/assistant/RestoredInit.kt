/*
 * Creates a fresh Compose state for the restored flag, starting as false.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RestoredInit : Function0<MutableState<Boolean>> {
    override
    fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
