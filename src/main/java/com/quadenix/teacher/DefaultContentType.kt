/*
 * Returns null for any item, giving every item one shared content type.
 */
package com.quadenix.teacher

private object DefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
