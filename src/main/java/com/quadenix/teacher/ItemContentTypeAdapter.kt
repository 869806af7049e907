/*
 * Turns a per-item content-type function into an index-based one over the given list; an
 * out-of-range index throws.
 */
package com.quadenix.teacher

private class ItemContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
