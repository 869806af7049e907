/*
 * Copies the state, setting only lastMessage to ask for at least one essay image for this student.
 */
package com.quadenix.teacher.ui

internal object NoReviewImagesNotice : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(current: StudentReviewDraftState): StudentReviewDraftState {
        return current.copy(lastMessage = "请先给该学生上传至少一张作文图片。")
    }
}
