/*
 * Returns the second string of any pair it is given.
 */
package com.quadenix.teacher

private object ReviewImageSecondSelector : (Pair<String, String>) -> String {
    override fun invoke(item: Pair<String, String>): String = item.second
}
