/*
 * Creates a fresh Compose state for the current step, starting at Step.SPLASH.
 */
package me.mona.assistant

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object StepInit : Function0<MutableState<Step>> {
    override
    fun invoke(): MutableState<Step> = mutableStateOf(Step.SPLASH)
}
