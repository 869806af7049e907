/*
 * Only the message changes on a failed refresh, so the queued and submitting flags are left as
 * they were.
 */
package com.quadenix.teacher.ui

internal object PollRefreshFailedUpdate : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(
            lastMessage = "后台批改已提交，刷新结果暂时失败，稍后继续自动尝试。",
        )
}
