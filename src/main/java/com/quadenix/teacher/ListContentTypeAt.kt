/*
 * Turns a per-item content-type function into an index lookup over a list.
 */
package com.quadenix.teacher

private class ListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
