package me.mona.assistant.ui.home

/**
 * Returns null for every item, whatever its type or value.
 */
internal object HomeScreenDefaultSpan : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
