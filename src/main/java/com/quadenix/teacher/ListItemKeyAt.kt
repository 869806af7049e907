/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.quadenix.teacher

private class ListItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
