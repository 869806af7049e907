/*
 * Copies the state, setting only lastMessage to say the student cannot be found, so the review
 * cannot be submitted.
 */
package com.quadenix.teacher.ui

internal object ReviewStudentNotFoundNotice : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState {
        return draft.copy(lastMessage = "找不到这个学生，无法提交批改。")
    }
}
