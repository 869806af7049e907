/*
 * Keeps the draft queued and not submitting, reusing its earliest queue time or stamping the
 * current time, and sets a still-running message.
 */
package com.quadenix.teacher.ui

internal object PollStillRunningUpdate : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(
            isSubmitting = false,
            isBackgroundQueued = true,
            backgroundQueuedAtMillis = draft.backgroundQueuedAtMillis ?: System.currentTimeMillis(),
            lastMessage = "后台仍在批改中。稍后进入历史作业刷新即可查看结果。",
        )
}
