/*
 * Hands the suggestion's current value to onSave, reading it at call time rather than at
 * construction time.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class TeacherSuggestionSave(
    private val onSave: (String) -> Unit,
    private val suggestion: MutableState<String>,
) : () -> Unit {
    override fun invoke() = onSave(suggestion.value)
}
