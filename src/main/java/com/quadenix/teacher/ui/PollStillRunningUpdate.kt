package com.quadenix.teacher.ui

private object PollStillRunningUpdate : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(
            blockingPolling = false,
            polling = true,
            backgroundQueuedAtMillis = draft.backgroundQueuedAtMillis ?: System.currentTimeMillis(),
            statusMessage = "后台仍在批改中。稍后进入历史作业刷新即可查看结果。",
        )
}
