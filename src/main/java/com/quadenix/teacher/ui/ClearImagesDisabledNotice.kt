/*
 * Returns the draft with only its last message set to a notice that clearing is refused for a
 * deactivated student.
 */
package com.quadenix.teacher.ui

internal object ClearImagesDisabledNotice : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(lastMessage = "该学生已停用，不能清空作文图片。")
}
