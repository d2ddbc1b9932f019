/*
 * Frees a MediaPlayer when its Compose disposable effect is disposed, resetting and then releasing
 * it, with any exception thrown by either call swallowed.
 */
package me.mona.assistant.ui.home

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

public class PlayerDisposeEffect(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { player.reset(); player.release() }
    }
}
