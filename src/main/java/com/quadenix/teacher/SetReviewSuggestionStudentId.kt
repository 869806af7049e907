/*
 * Writes the given student id into the shared reviewSuggestionStudentId state, so composables
 * reading that state see the new id.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class SetReviewSuggestionStudentId(
    private val reviewSuggestionStudentId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(studentId: String) {
        reviewSuggestionStudentId.value = studentId
    }
}
