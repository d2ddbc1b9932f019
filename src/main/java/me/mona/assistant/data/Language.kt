package me.mona.assistant.data

/**
 * A language the assistant can speak, with its greeting per voice id.
 */
data class Language(
    val code: String,
    val name: String,
    val glyph: String,
    val recommended: Boolean = false,
    val locale: String,
    val greetings: Map<String, String>,
)
