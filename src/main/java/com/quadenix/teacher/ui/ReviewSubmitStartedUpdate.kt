/*
 * Marks a review submission as started: it clears the previous response and the background-queue
 * fields, and sets isSubmitting.
 */
package com.quadenix.teacher.ui

internal object ReviewSubmitStartedUpdate : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(current: StudentReviewDraftState): StudentReviewDraftState {
        // The message is chosen before lastResponse is cleared. If a result was visible, the
        // message warns that the new background task will overwrite it.
        return current.copy(
            lastMessage = if (current.lastResponse == null) {
                "正在上传图片并创建后台批改任务 ..."
            } else {
                "正在重新创建后台批改任务，完成后会覆盖当前可见结果 ..."
            },
            lastResponse = null,
            isSubmitting = true,
            isBackgroundQueued = false,
            backgroundQueuedAtMillis = null,
        )
    }
}
