/*
 * Changes only the message, refusing image edits because the student is disabled.
 */
package com.quadenix.teacher.ui

internal object RemoveImageDisabledUpdate : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(lastMessage = "该学生已停用，不能修改作文图片。")
}
