/*
 * Submits the image review for one student through the view model, then sets the review submit
 * student id to null.
 */
package com.quadenix.teacher

import android.content.Context

import androidx.compose.runtime.MutableState

import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentReviewDraftState


internal class SubmitImageReviewAction(
    private val viewModel: MainViewModel,
    private val studentEntry: Triple<String, StudentSubmissionDraft, StudentReviewDraftState>,
    private val context: Context,
    private val reviewSubmitStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The view model gets the student id from the entry's first element, together with the
        // content resolver of the given Context.
        viewModel.submitImageReviewForStudent(
            studentEntry.first,
            context.contentResolver
        )
        reviewSubmitStudentId.value = null
    }
}
