/*
 * Checks the requests VoiceLine makes and how it reads replies, by pointing the
 * mona.voiceline.base property at a JDK HttpServer on a free local port. The server answers every
 * request with whatever status and body the test last set, and records each request as one line of
 * text. A test therefore sets those two fields before a call and then compares the recorded list.
 * The property is saved at construction and put back after each test, and the server is stopped
 * there.
 */
package me.mona.assistant

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import me.mona.assistant.data.ScreenedCall
import me.mona.assistant.data.TranscriptLine
import me.mona.assistant.net.VoiceLine
import me.mona.assistant.net.VoiceLine.OwnerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** VoiceLine's requests, and how it reads the line's answers, against a server that answers [status] and [body]. */
@RunWith(AndroidJUnit4::class)
class VoiceLineTest {
    /**
     * Read by the server's handler on each request, so a change applies from the next call on.
     */
    private var status = 200
    private var body = "{}"
    /** Each request as "METHOD uri X-Mona-Phone form". */
    private val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests += "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("X-Mona-Phone")} ${ex.requestBody.readBytes().decodeToString()}"
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    /**
     * Read before pointAt overwrites it, so restore can put back any value already set, such as
     * one from Stubs.start.
     */
    private val saved = System.getProperty("mona.voiceline.base")

    @Before fun pointAt() { System.setProperty("mona.voiceline.base", "http://127.0.0.1:${server.address.port}") }

    @After fun restore() {
        server.stop(0)
        if (saved == null) System.clearProperty("mona.voiceline.base") else System.setProperty("mona.voiceline.base", saved)
    }

    @Test fun ownerPushSendsNothingWithoutANameAndLeavesBlankFieldsOut() = runBlocking {
        // A blank name fails before any request: the recorded list holds only the second call's
        // POST.
        assertTrue(VoiceLine.setOwner(" ", "9876543210", "cleo", "flash").isFailure)
        assertTrue(VoiceLine.setOwner("Asha Rao", "9876543210", brain = "flash").isSuccess)
        // The voice was left out and doesn't appear; phone 9876543210 goes out as 919876543210,
        // the space in the name as %20, and no X-Mona-Phone header is sent.
        assertEquals(listOf("POST /config null name=Asha%20Rao&phone=919876543210&brain=flash"), requests)
    }

    @Test fun ownerConfigNeedsAnOwnerObjectAndA2xx() = runBlocking {
        body = """{"owner":{"name":"Asha","voice":"cleo"}}"""
        // A missing brain reads as empty.
        assertEquals(OwnerConfig("Asha", "cleo", ""), VoiceLine.ownerConfig("9876543210").getOrThrow())
        // A blank phone fails with no request, so only one GET is recorded.
        assertTrue(VoiceLine.ownerConfig("").isFailure)
        assertEquals(listOf("GET /config?phone=919876543210 null "), requests)
        body = """{"name":"Asha"}"""
        // A 2xx body without an owner object fails.
        assertTrue(VoiceLine.ownerConfig("9876543210").isFailure)
        status = 404; body = """{"owner":{"name":"Asha"}}"""
        // A 404 fails with the status in the message, even though the body holds an owner.
        assertEquals("config 404", VoiceLine.ownerConfig("9876543210").exceptionOrNull()?.message)
    }

    @Test fun callsReadMissingFieldsAsEmptyAndFailOnA500OrNoCallsArray() = runBlocking {
        // Call 1 has only id, an empty number and at; call 2 has a transcript whose lines each
        // miss one field.
        body = """{"calls":[{"id":"1","number":"","at":5},
            {"id":"2","number":"9000000002","summary":"A parcel","at":7,"transcript":[{"t":"Hi"},{"a":true}],"recordings":["r.mp3"]}]}"""
        // A missing summary reads as empty. An empty number gives the name Unknown caller, and any
        // other number names the call itself. A transcript line without a reads as false, and
        // without t as empty.
        assertEquals(
            listOf(
                ScreenedCall("1", "", "Unknown caller", "", 5),
                ScreenedCall("2", "9000000002", "9000000002", "A parcel", 7,
                    listOf(TranscriptLine(false, "Hi"), TranscriptLine(true, "")), listOf("r.mp3")),
            ),
            VoiceLine.callsSince(4, "9876543210").getOrThrow(),
        )
        // since goes in the query, while the 91-prefixed phone goes in the X-Mona-Phone header,
        // with an empty body.
        assertEquals(listOf("GET /calls?since=4 919876543210 "), requests)
        status = 500
        // A 500 fails with this message.
        assertEquals("Voice line 500", VoiceLine.callsSince(4, "9876543210").exceptionOrNull()?.message)
        status = 200; body = "{}"
        // A 200 with no calls array also fails.
        assertTrue(VoiceLine.callsSince(4, "9876543210").isFailure)
    }
}
