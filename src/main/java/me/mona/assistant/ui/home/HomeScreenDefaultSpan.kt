package me.mona.assistant.ui.home

/**
 * Returns null for every item, whatever its type or value.
 */
private object HomeScreenDefaultSpan : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
