/*
 * Clears every image of one student through the view model, then sets the image manager student id
 * to null.
 */
package com.quadenix.teacher

import androidx.compose.runtime.MutableState

import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentReviewDraftState


internal class ClearStudentImagesAction(
    private val viewModel: MainViewModel,
    private val studentEntry: Triple<String, StudentSubmissionDraft, StudentReviewDraftState>,
    private val imageManagerStudentId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The first element of the triple is the student id; the draft and review state parts are
        // not used here.
        viewModel.clearImagesForStudent(studentEntry.first)
        imageManagerStudentId.value = null
    }
}
