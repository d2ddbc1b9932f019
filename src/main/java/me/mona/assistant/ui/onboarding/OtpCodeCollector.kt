package me.mona.assistant.ui.onboarding

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Drops an incoming verification code into the field, unless a verification is running
 * or a full 6-digit code is already there.
 */
class OtpCodeCollector(
    private val verifying: MutableState<Boolean>,
    private val code: MutableState<String>,
    private val autoFilled: MutableState<Boolean>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Drops codes while verifying, and never overwrites a field holding six or more
        // characters. The incoming value itself is not checked.
        if (verifying.value || code.value.length >= 6) return
        autoFilled.value = true
        code.value = value
    }
}
