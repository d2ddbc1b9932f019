package me.mona.assistant.data

/**
 * A model Mona can think with, and its typical reply time in milliseconds.
 */
data class Brain(val id: String, val name: String, val detail: String, val replyMs: Int)
