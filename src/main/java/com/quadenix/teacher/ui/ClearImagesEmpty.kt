/*
 * Empties the draft's image list and sets a message confirming that the pending images were
 * cleared.
 */
package com.quadenix.teacher.ui

internal object ClearImagesEmpty : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(
            images = emptyList(),
            lastMessage = "已清空该学生的待批改图片。",
        )
}
