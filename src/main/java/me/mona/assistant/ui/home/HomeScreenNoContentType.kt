/*
 * Function object that ignores its argument and always returns null.
 */
package me.mona.assistant.ui.home

internal object HomeScreenNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
