package me.mona.assistant.data

/**
 * A call Mona screened: who ([number], shown as [title]), why ([summary]) and when ([atMillis]).
 */
data class ScreenedCall(
    val id: String,
    val number: String,
    val title: String,
    val summary: String,
    val atMillis: Long,
    val transcript: List<TranscriptLine> = emptyList(),
    val recordings: List<String> = emptyList(),
    val unread: Boolean = true,
) : java.io.Serializable {
    /** A silenced call that Mona hasn't spoken to yet: nothing was said on it. */
    fun isPlaceholder(): Boolean = transcript.isEmpty()

    /** Same caller, compared by the last 10 digits; an empty number matches nothing. */
    fun sameNumberAs(other: ScreenedCall): Boolean {
        val digits = number.filter { it.isDigit() }.takeLast(10)
        return digits.isNotEmpty() && digits == other.number.filter { it.isDigit() }.takeLast(10)
    }
}

/** One line of a call's transcript: Mona's when [fromAssistant], else the caller's. */
data class TranscriptLine(val fromAssistant: Boolean, val text: String) : java.io.Serializable
