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
        suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { stop() }
            done = { if (cont.isActive) cont.resume(Unit) }
            runCatching {
                mp.setAudioAttributes(AudioAttributes.Builder().setUsage(usage).build())
                mp.setDataSource(file.path)
                mp.setOnCompletionListener { if (cont.isActive) cont.resume(Unit) }
                mp.setOnErrorListener { _, _, _ -> if (cont.isActive) cont.resume(Unit); true }
                mp.prepare()
                mp.start()
            }.onFailure { if (cont.isActive) cont.resume(Unit) }
        }
        if (player === mp) stop()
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
