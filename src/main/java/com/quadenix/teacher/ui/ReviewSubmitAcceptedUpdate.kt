/*
 * Builds the draft state after the server accepts a review. The hint, plus a note that the images
 * are kept, becomes the message, and submitting ends.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.ImageReviewResponse

internal class ReviewSubmitAcceptedUpdate(
    private val hint: String,
    private val backgroundAccepted: Boolean,
    private val response: ImageReviewResponse,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(current: StudentReviewDraftState): StudentReviewDraftState {
        // When backgroundAccepted is true, lastResponse is cleared and the queue time is stamped
        // with the current clock; otherwise the response is kept and the time stays null.
        return current.copy(
            lastMessage = "$hint 图片已保留，如需重拍请手动清空或替换。",
            lastResponse = if (backgroundAccepted) null else response,
            isSubmitting = false,
            isBackgroundQueued = backgroundAccepted,
            backgroundQueuedAtMillis = if (backgroundAccepted) System.currentTimeMillis() else null,
        )
    }
}
