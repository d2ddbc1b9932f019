/*
 * Holds a fixed list of four Brain choices with their usual reply times.
 */
package me.mona.assistant.data

object Brains {
    val ALL = listOf(
        Brain("flash-lite", "Fastest", "Answers in about 0.6s. Best for a phone call.", 640),
        Brain("gpt-mini", "Balanced", "A little slower, a little more careful.", 860),
        Brain("llama", "Warmest", "Chattier phrasing. Noticeably slower.", 1170),
        Brain("flash", "Sharpest", "Handles messy calls best. Slowest to reply.", 1430),
    )

    /**
     * An unknown or stale id falls back to the first entry, "flash-lite".
     */
    fun byId(id: String): Brain = ALL.firstOrNull { it.id == id } ?: ALL[0]
}
