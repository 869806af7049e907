/*
 * Sets the shared review suggestion student id to null, so that state names no student.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

internal class ClearReviewSuggestionStudentIdAction(
    private val reviewSuggestionStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        reviewSuggestionStudentId.value = null
    }
}
