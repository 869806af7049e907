/*
 * Strips leading and trailing whitespace from a prompt title.
 */
package com.quadenix.teacher.ui

internal object TrimPromptTitle : (String) -> String {
    override fun invoke(text: String): String = text.trim()
}
