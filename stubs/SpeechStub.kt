// Stand-in for the ElevenLabs text-to-speech API, speaking with espeak-ng, for tests and the local start run;
// not the real service.
package stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object SpeechStub {
    /** `POST /v1/text-to-speech/{voiceId}`: replies with the text spoken as WAV. */
    internal fun handle(exchange: HttpExchange, path: String) {
        if (exchange.requestMethod != "POST" || !path.matches(Regex("/v1/text-to-speech/[^/]+"))) {
            throw HttpError(404, "no such endpoint")
        }
        val text = JSONObject(exchange.bodyText()).opt("text") as? String
        if (text.isNullOrBlank()) throw HttpError(400, "text is required")
        exchange.send(200, speak(text), "audio/wav")
    }

    private fun speak(text: String): ByteArray {
        val process = try {
            ProcessBuilder("espeak-ng", "--stdout", "--", text).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        } catch (e: IOException) {
            throw HttpError(500, "espeak-ng is not available")
        }
        val wav = process.inputStream.use { it.readBytes() }
        if (process.waitFor() != 0 || wav.size < 44) throw HttpError(500, "espeak-ng failed")
        // espeak-ng streams with placeholder sizes; write in the real RIFF and data chunk sizes.
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(4, wav.size - 8).putInt(40, wav.size - 44)
        return wav
    }
}
