/*
 * Internal function object that returns its string argument with leading and trailing whitespace
 * removed.
 */
package com.quadenix.teacher

internal object PromptTitleTrimmer : (String) -> String {
    override fun invoke(value: String): String = value.trim()
}
