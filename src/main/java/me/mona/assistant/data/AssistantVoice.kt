package me.mona.assistant.data

import androidx.compose.ui.graphics.Color

/**
 * A voice Mona can speak with.
 */
data class AssistantVoice(
    val id: String,
    val name: String,
    val tagline: String,
    val elevenId: String,
    val speaksAs: Gender,
    val orbStart: Color,
    val orbEnd: Color,
    val persona: String,
) {
    /** URL of a short MP3 preview of this voice. */
    val previewUrl: String get() =
        "https://api.voices.example/seedassets/preview-${id}.mp3"

    /** The Hindi role word for her. */
    val hindiRole: String
        get() {
            // The same word is returned for every voice, whatever speaksAs is.
            return "असिस्टेंट"
        }

    /** The possessive particle, matching the gender she speaks as. */
    val hindiPossessive: String
        get() = if (speaksAs == Gender.FEMALE) "की" else "का"

    /** "I am speaking", in the gender she speaks as. */
    val hindiSpeaking: String
        get() = if (speaksAs == Gender.FEMALE) "बोल रही हूँ" else "बोल रहा हूँ"
}
