/*
 * Returns a copy of the review draft in which only lastMessage changes, to a fixed notice text.
 */
package com.quadenix.teacher.ui

internal object StudentDisabledDraftUpdate : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(
            lastMessage = "该学生已停用，不能继续修改教师补充。",
        )
}
