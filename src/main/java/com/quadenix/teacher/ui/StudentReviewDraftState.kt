/*
 * Immutable state of one student's review draft: selected images, teacher suggestion, last message
 * and response, plus submitting, background-queue and submission flags.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.ImageReviewResponse
import com.quadenix.teacher.data.LocalImageSelection

/**
 * Nothing here ties backgroundQueuedAtMillis to isBackgroundQueued, so either can be set without
 * the other.
 */
data class StudentReviewDraftState(
    val images: List<LocalImageSelection> = emptyList(),
    val teacherSuggestion: String = "",
    val lastMessage: String = "",
    val lastResponse: ImageReviewResponse? = null,
    val isSubmitting: Boolean = false,
    val isBackgroundQueued: Boolean = false,
    val backgroundQueuedAtMillis: Long? = null,
    val submissionState: StudentSubmissionState = StudentSubmissionState.Active
)
