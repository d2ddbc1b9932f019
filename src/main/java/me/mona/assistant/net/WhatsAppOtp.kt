package me.mona.assistant.net

import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sends the sign-up verification code as a WhatsApp message.
 */
object WhatsAppOtp {
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()
    /** The sender's address; the JVM property mona.whatsapp.base points it elsewhere (tests, the local start). */
    private val BASE get() = System.getProperty("mona.whatsapp.base", "https://graph.facebook.com/v21.0/PHONE_NUMBER_ID")
    private const val KEY = "YOUR_API_KEY"
    private val random = SecureRandom()

    /** A fresh random six-digit code, leading zeros kept. */
    fun newCode(): String = "%06d".format(Locale.ROOT, random.nextInt(1_000_000))

    /** Sends [code] to +91 [phone] on WhatsApp. */
    suspend fun send(phone: String, code: String): Result<Unit> = withContext(Dispatchers.IO) {
        val body = JSONObject().put("messaging_product", "whatsapp").put("to", "91$phone").put("type", "text")
            .put("text", JSONObject().put("body", "$code is your Mona verification code."))
        val req = Request.Builder().url("$BASE/messages").addHeader("Authorization", "Bearer $KEY")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        runCatching {
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw IllegalStateException("WhatsApp ${resp.code}")
            }
        }
    }
}
