package me.mona.assistant.data

import java.util.Locale

/**
 * A model Mona can think with, and its typical reply time in milliseconds.
 */
data class Brain(val id: String, val name: String, val detail: String, val replyMs: Int) {
    /** The reply time in seconds, e.g. "0.6s" for 640 ms. */
    val speed: String get() = "%.1fs".format(Locale.ROOT, replyMs / 1000.0)
}
