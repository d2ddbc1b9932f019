package me.mona.assistant.net

/** One message of a chat: [role] is "system", "user" or "assistant". */
data class ChatMessage(val role: String, val content: String)
