/*
 * Saves a teacher suggestion for one student through the view model, then sets the review
 * suggestion student id to null.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentReviewDraftState


internal class UpdateTeacherSuggestionAction(
    private val viewModel: MainViewModel,
    private val studentEntry: Triple<String, StudentSubmissionDraft, StudentReviewDraftState>,
    private val reviewSuggestionStudentId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(suggestion: String) {
        // Only the entry's first element, the student id, is used, and the suggestion string is
        // passed on exactly as given.
        viewModel.updateTeacherSuggestionForStudent(
            studentEntry.first,
            suggestion
        )
        reviewSuggestionStudentId.value = null
    }
}
