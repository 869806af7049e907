/*
 * Records a review that was not enqueued: the message carries the detail, and the submitting,
 * queued and queued-time fields are reset.
 */
package com.quadenix.teacher.ui

internal class ReviewNotQueuedUpdate(
    private val detail: String,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(current: StudentReviewDraftState): StudentReviewDraftState {
        return current.copy(
            lastMessage = "图片批改未确认入队：${detail}",
            isSubmitting = false,
            isBackgroundQueued = false,
            backgroundQueuedAtMillis = null,
        )
    }
}
