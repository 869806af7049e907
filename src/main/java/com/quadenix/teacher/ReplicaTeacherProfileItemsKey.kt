/*
 * Turns an item key function into an index-based lookup over the given list.
 */
package com.quadenix.teacher

internal class ReplicaTeacherProfileItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
