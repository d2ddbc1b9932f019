/*
 * Wraps SpeechRecognizer in a suspending call that yields one recognised phrase. Each listen()
 * tears down any earlier recogniser and builds a new one. It then suspends until results, an
 * error, cancel() or coroutine cancellation ends it. recognizer and done are shared with cancel(),
 * so cancel() can both release the recogniser and resume a waiting caller with null.
 */
package me.mona.assistant.voice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Hears one utterance at a time through the device's speech recogniser. */
class Listener(private val context: Context) {
    private var recognizer: SpeechRecognizer? = null
    private var done: (() -> Unit)? = null

    /**
     * Listens once in [locale] (e.g. "hi-IN"), passing the words heard so far to [onPartial].
     * Returns what was said, or null when nothing was heard or recognition failed.
     */
    suspend fun listen(locale: String, onPartial: (String) -> Unit): String? {
        // Starting a new listen ends any listen still running, and that one returns null.
        cancel()
        val sr = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer = sr
        val heard = suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { cancel() }
            // done lets cancel() resume this coroutine with null. The isActive checks let only the
            // first of results, error or cancel resume it.
            done = { if (cont.isActive) cont.resume(null) }
            sr.setRecognitionListener(object : RecognitionListener {
                override fun onPartialResults(partialResults: Bundle?) {
                    first(partialResults)?.let(onPartial)
                }
                override fun onResults(results: Bundle?) {
                    if (cont.isActive) cont.resume(first(results))
                }
                override fun onError(error: Int) {
                    if (cont.isActive) cont.resume(null)
                }
                override fun onReadyForSpeech(params: Bundle?) = Unit
                override fun onBeginningOfSpeech() = Unit
                override fun onRmsChanged(rmsdB: Float) = Unit
                override fun onBufferReceived(buffer: ByteArray?) = Unit
                override fun onEndOfSpeech() = Unit
                override fun onEvent(eventType: Int, params: Bundle?) = Unit
            })
            sr.startListening(
                Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            )
        }
        // After results or an error the recogniser is still held, so it is released here. The
        // identity check skips this when cancel() has already cleared the field or a newer
        // listen() has replaced it.
        if (recognizer === sr) cancel()
        return heard
    }

    /** Stops listening; a listen() under way returns null. */
    fun cancel() {
        val sr = recognizer ?: return
        recognizer = null
        sr.cancel()
        sr.destroy()
        done?.invoke()
        done = null
    }

    /**
     * Takes the top candidate, or null when the bundle or its list is missing or empty.
     */
    private fun first(results: Bundle?): String? =
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
}
