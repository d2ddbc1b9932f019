package me.mona.assistant.ui

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/** Two short buzzes, so a silenced call is still felt. */
fun vibrateForScreenedCall(context: Context) {
    val vibrator = context.getSystemService(Vibrator::class.java) ?: return
    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 180, 120, 180), -1))
}
