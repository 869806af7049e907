/*
 * Copies the state, setting only lastMessage to say this student is disabled and cannot start a
 * review.
 */
package com.quadenix.teacher.ui

internal object ReviewStudentDisabledNotice : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(current: StudentReviewDraftState): StudentReviewDraftState {
        return current.copy(lastMessage = "该学生已停用，不能继续发起批改。")
    }
}
