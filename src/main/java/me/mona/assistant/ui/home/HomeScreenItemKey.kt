/*
 * Adapts a per-call key function to an index-based lookup into the list.
 */
package me.mona.assistant.ui.home

import me.mona.assistant.data.ScreenedCall

internal fun HomeScreenItemKey(items: List<ScreenedCall>, key: (ScreenedCall) -> Any) = { index: Int -> key(items[index]) }
