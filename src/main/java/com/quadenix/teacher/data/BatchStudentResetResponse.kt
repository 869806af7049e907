/*
 * Serializable data holder for a response payload with status, message, batch and submission
 * records, and counts.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding succeeds when any key is absent.
 */
@Serializable
data class BatchStudentResetResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val batch: BatchRecord? = null,
    val submission: SubmissionRecord? = null,
    val reviewedCount: Int? = null,
    val remainingJobCount: Int? = null,
)
