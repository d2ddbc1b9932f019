/*
 * Checks that the OpenRouter, ElevenLabs, WhatsAppOtp and VoiceLine clients report a bad server as
 * a failed Result. Each test points all four base-URL system properties at one local address, then
 * calls each client once through callAll and checks the Results. restore puts the properties back
 * after every test, so later tests see the values they had before.
 */
package me.mona.assistant

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import me.mona.assistant.net.ChatMessage
import me.mona.assistant.net.ElevenLabs
import me.mona.assistant.net.OpenRouter
import me.mona.assistant.net.VoiceLine
import me.mona.assistant.net.WhatsAppOtp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Each client turns a server's error status, or no server at all, into a failed Result. */
@RunWith(AndroidJUnit4::class)
class ClientErrorsTest {
    private val props = listOf("mona.openrouter.base", "mona.elevenlabs.base", "mona.whatsapp.base", "mona.voiceline.base")
    /**
     * Read when the instance is built, before its test runs. JUnit4 builds a new instance for each
     * test, so this always holds the pre-test values.
     */
    private val saved = props.associateWith { System.getProperty(it) }

    /**
     * A property that was unset is cleared rather than set, because System.setProperty rejects a
     * null value.
     */
    @After fun restore() = saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }

    @Test fun errorStatusFailsEvenWithAUsableBody() {
        // Answers everything with 503 and a body that would otherwise read as a reply.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = """{"choices":[{"message":{"content":"hi"}}],"owner":{},"calls":[]}""".toByteArray()
                ex.sendResponseHeaders(503, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            pointAt("http://127.0.0.1:${server.address.port}")
            // Each message is the client's prefix plus the status, in the same order as callAll's
            // list.
            assertEquals(listOf("Assistant 503", "Voice 503", "WhatsApp 503", "config 503"), callAll().map { it.exceptionOrNull()?.message })
        } finally {
            server.stop(0)
        }
    }

    @Test fun unreachableServerFails() {
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens there and
        // every connection is refused. Only isFailure is checked here, not the message.
        pointAt("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        assertTrue(callAll().all { it.isFailure })
    }

    private fun pointAt(base: String) = props.forEach { System.setProperty(it, base) }

    /**
     * runBlocking lets the calls suspend. They run one after another, in list order.
     */
    private fun callAll(): List<Result<*>> = runBlocking {
        listOf(
            OpenRouter.complete("Be brief.", listOf(ChatMessage("user", "Hi"))),
            ElevenLabs.speech(app, "Hi", "saavi"),
            WhatsAppOtp.send("9876543210", "123456"),
            VoiceLine.setOwner("Asha", "9876543210"),
        )
    }
}
