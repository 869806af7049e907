/*
 * Writes each new suggestion text into the shared state as given, without trimming.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class TeacherSuggestionChange(
    private val suggestion: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        suggestion.value = text
    }
}
