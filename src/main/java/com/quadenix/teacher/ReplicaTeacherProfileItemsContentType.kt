/*
 * Turns an item-level content type function into an index-based one by looking up items[index]
 * first.
 */
package com.quadenix.teacher

internal class ReplicaTeacherProfileItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
