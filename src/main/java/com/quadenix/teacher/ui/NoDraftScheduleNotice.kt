/*
 * Copies the state, setting only lastMessage to a prompt to enter a draft review schedule first.
 */
package com.quadenix.teacher.ui

internal object NoDraftScheduleNotice : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState {
        return draft.copy(lastMessage = "请先进入一个草稿批改日程。")
    }
}
