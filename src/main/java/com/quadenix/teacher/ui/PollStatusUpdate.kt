/*
 * Maps one poll's outcome onto the draft: a terminal status ends queueing, and otherwise the draft
 * stays queued with a progress message.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.SubmissionRecord

internal class PollStatusUpdate(
    private val terminal: Boolean,
    private val submission: SubmissionRecord?,
    private val reviewReady: Boolean,
    private val index: Int,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    /**
     * A non-terminal poll keeps the first queue time, or sets it now if it is absent.
     */
    override fun invoke(draft: StudentReviewDraftState): StudentReviewDraftState =
        draft.copy(
            isSubmitting = false,
            isBackgroundQueued = !terminal,
            backgroundQueuedAtMillis = if (terminal) null else draft.backgroundQueuedAtMillis ?: System.currentTimeMillis(),
            lastMessage = if (terminal) {
                // A null submission counts as not failed.
                if (submission?.status.equals("failed", ignoreCase = true)) {
                    "后台批改失败，请重试或检查后台日志。"
                } else {
                    "后台批改完成，点击历史结果查看。"
                }
            } else {
                // The attempt count is one-based, so index 0 shows as 1.
                if (reviewReady) "主批改已出，专属练习和完整报告正在生成中。" else "后台批改中，已自动刷新 ${index + 1}/$BACKGROUND_REVIEW_POLL_ATTEMPTS 次。"
            },
        )
}
