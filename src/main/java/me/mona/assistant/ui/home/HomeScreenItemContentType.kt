/*
 * Adapts a per-call content type function to an index-based lookup into the list.
 */
package me.mona.assistant.ui.home

import me.mona.assistant.data.ScreenedCall

internal fun HomeScreenItemContentType(
    items: List<ScreenedCall>,
    contentType: (ScreenedCall) -> Any?,
) = { index: Int -> contentType(items[index]) }
