/*
 * Removes one image, given as a Uri string, from one student by passing the entry's first element,
 * the student id, to the view model.
 */
package com.quadenix.teacher

import com.quadenix.teacher.data.StudentSubmissionDraft
import com.quadenix.teacher.ui.MainViewModel
import com.quadenix.teacher.ui.StudentReviewDraftState


internal class RemoveStudentImageAction(
    private val viewModel: MainViewModel,
    private val studentEntry: Triple<String, StudentSubmissionDraft, StudentReviewDraftState>
) : (String) -> Unit {
    override fun invoke(uriString: String) {
        viewModel.removeImageForStudent(studentEntry.first, uriString)
    }
}
