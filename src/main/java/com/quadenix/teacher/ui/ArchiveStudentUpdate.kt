/*
 * Applies an archive or restore outcome to the draft: it sets the message, clears isSaving, and
 * marks the submission Archived when archived is true, otherwise Active.
 */
package com.quadenix.teacher.ui

internal class ArchiveStudentUpdate(
    private val archived: Boolean,
    private val message: String,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(current: StudentReviewDraftState): StudentReviewDraftState =
        current.copy(
            message = message,
            isSaving = false,
            submissionState =
                if (archived) StudentSubmissionState.Archived else StudentSubmissionState.Active,
        )
}
