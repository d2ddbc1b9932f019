/*
 * Plain value holding a conversation's display text; unread defaults to false.
 */
package me.mona.assistant.data

data class Conversation(
    val id: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val emoji: String,
    val unread: Boolean = false,
)
