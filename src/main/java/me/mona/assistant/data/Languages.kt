/*
 * Keeps a fixed list of nine languages and looks them up by code, strictly with byCode or
 * leniently with find. greeting resolves the voice and the language first, then builds the Hindi
 * or English line from voice fields or reads the other languages' lines from their tables.
 */
package me.mona.assistant.data

/**
 * Spoken greetings per language and assistant voice.
 */
object Languages {
    /**
     * Lookups scan in this order. Hindi and English come first and are the only recommended
     * entries, while the other seven carry a single cleo greeting.
     */
    val ALL = listOf(
        Language(
            "hi", "Hindi", "हि", recommended = true, locale = "hi-IN",
            greetings = mapOf(
                "cleo" to "नमस्ते मैं आपका Mona असिस्टेंट हूँ",
                "orion" to "हैलो! मैं Mona हूँ, आपकी मदद के लिए यहाँ हूँ!",
                "aria" to "हैलो मैं Mona हूँ, आपका अपना सहायक",
                "nova" to "नमस्कार, मैं Mona हूँ। बताइए क्या मदद करूँ?",
            ),
        ),
        Language(
            "en", "English", "E", recommended = true, locale = "en-IN",
            greetings = mapOf(
                "cleo" to "Hi, I am your Mona assistant",
                "orion" to "Hello! I am Mona, here to help you out",
                "aria" to "Hey there, I am Mona, your very own assistant",
                "nova" to "Good day. I am Mona. How may I assist you?",
            ),
        ),
        Language(
            "bn", "Bengali", "বা", locale = "bn-IN",
            greetings = mapOf("cleo" to "নমস্কার, আমি আপনার Mona সহকারী"),
        ),
        Language(
            "gu", "Gujarati", "ગુ", locale = "gu-IN",
            greetings = mapOf("cleo" to "નમસ્તે, હું તમારો Mona સહાયક છું"),
        ),
        Language(
            "kn", "Kannada", "ಕ", locale = "kn-IN",
            greetings = mapOf("cleo" to "ನಮಸ್ಕಾರ, ನಾನು ನಿಮ್ಮ Mona ಸಹಾಯಕ"),
        ),
        Language(
            "ml", "Malayalam", "മ", locale = "ml-IN",
            greetings = mapOf("cleo" to "നമസ്കാരം, ഞാൻ നിങ്ങളുടെ Mona അസിസ്റ്റന്റ് ആണ്"),
        ),
        Language(
            "mr", "Marathi", "म", locale = "mr-IN",
            greetings = mapOf("cleo" to "नमस्कार, मी तुमचा Mona सहाय्यक आहे"),
        ),
        Language(
            "ta", "Tamil", "த", locale = "ta-IN",
            greetings = mapOf("cleo" to "வணக்கம், நான் உங்கள் Mona உதவியாளர்"),
        ),
        Language(
            "te", "Telugu", "తె", locale = "te-IN",
            greetings = mapOf("cleo" to "నమస్కారం, నేను మీ Mona సహాయకుడిని"),
        ),
    )

    /**
     * Throws NoSuchElementException when no entry has the code, because first with a predicate
     * never returns null.
     */
    fun byCode(code: String): Language = ALL.first { it.code == code }

    /**
     * Returns null for an unknown code, so find("fr") is null.
     */
    fun find(code: String): Language? = ALL.find { it.code == code }

    /**
     * The first line an assistant speaks, in the chosen language.
     *
     * For English and Hindi the line is built from the voice found by [Voices.byId].
     * For the other languages the [Language.greetings] table is used, falling back to
     * its first entry when the voice has none.
     */
    fun greeting(code: String, voiceId: String): String {
        val v = Voices.byId(voiceId)
        // This lookup runs before the branch, so an unknown code throws here even though the hi
        // and en paths never read language.
        val language = byCode(code)
        return if (code == "hi") {
            "नमस्ते, मैं ${v.name} ${v.hindiSpeaking}। आप${v.hindiPossessive} ${v.hindiRole}।"
        } else if (code == "en") {
            "Hi, I'm ${v.name}, your assistant."
        } else {
            // The other languages carry only a cleo entry, so greeting("ta", "nova") misses and
            // returns the Tamil cleo line through values.first(). An empty table would throw here.
            language.greetings[voiceId] ?: language.greetings.values.first()
        }
    }
}
