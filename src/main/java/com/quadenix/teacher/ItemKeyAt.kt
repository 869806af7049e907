/*
 * Adapts a per-item key function into a lookup by index into items.
 */
package com.quadenix.teacher

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
