package me.mona.assistant.voice

import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Plays one audio file at a time. */
class VoicePlayer {
    private var player: MediaPlayer? = null
    private var done: (() -> Unit)? = null

    /**
     * Plays [file] on an audio stream of [usage] and returns when playback ends, fails or is
     * stopped. A file that can't be played returns at once.
     */
    suspend fun play(file: File, usage: Int = AudioAttributes.USAGE_MEDIA) {
        stop()
        val mp = MediaPlayer()
        player = mp
        // Every way out (end, error, failure to start, stop, cancellation) goes through stop(),
        // which releases the player and resumes here.
        suspendCancellableCoroutine { cont ->
            done = { if (cont.isActive) cont.resume(Unit) }
            cont.invokeOnCancellation { stop() }
            runCatching {
                mp.setAudioAttributes(AudioAttributes.Builder().setUsage(usage).build())
                mp.setDataSource(file.path)
                mp.setOnCompletionListener { stop() }
                mp.setOnErrorListener { _, _, _ -> stop(); true }
                mp.prepare()
                mp.start()
            }.onFailure { stop() }
        }
    }

    /** Stops and releases the current playback, if any. */
    fun stop() {
        val mp = player ?: return
        player = null
        runCatching { mp.stop() }
        mp.release()
        done?.invoke()
        done = null
    }
}
