/*
 * Function object that returns a screened call's id as an untyped value.
 */
package me.mona.assistant.ui.home

import me.mona.assistant.data.ScreenedCall

internal object HomeScreenCallIdSelector : (ScreenedCall) -> Any {
    override fun invoke(it: ScreenedCall): Any = it.id
}
