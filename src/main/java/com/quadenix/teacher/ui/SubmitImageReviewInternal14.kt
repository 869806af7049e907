package com.quadenix.teacher.ui

private class SubmitImageReviewInternal14(
    private val detail: String,
) : (StudentReviewDraftState) -> StudentReviewDraftState {
    override fun invoke(current: StudentReviewDraftState): StudentReviewDraftState {
        return current.copy(
            statusMessage = "图片批改未确认入队：${detail}",
            isSubmitting = false,
            backgroundAccepted = false,
            lastSubmittedDraftId = null,
        )
    }
}
