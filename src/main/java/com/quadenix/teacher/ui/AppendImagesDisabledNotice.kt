/*
 * Returns the draft with only its last message replaced by an upload-refused notice for a
 * deactivated student.
 */
package com.quadenix.teacher.ui

internal object AppendImagesDisabledNotice : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(lastMessage = "该学生已停用，不能继续上传作文图片。")
}
