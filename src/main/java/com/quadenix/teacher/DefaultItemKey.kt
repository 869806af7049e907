/*
 * Function object that ignores its argument and always returns null.
 */
package com.quadenix.teacher

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
