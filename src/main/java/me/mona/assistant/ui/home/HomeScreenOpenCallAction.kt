/*
 * Binds one call to the open handler as a no-argument click action.
 */
package me.mona.assistant.ui.home

import me.mona.assistant.data.ScreenedCall

internal fun HomeScreenOpenCallAction(
    onOpenCall: (ScreenedCall) -> Unit,
    call: ScreenedCall,
) = {
    onOpenCall(call)
}
