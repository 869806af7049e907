/*
 * Holds one student's submission within a batch as an immutable serializable value, with status,
 * counts, confidence scores and string timestamps.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fails if any field without a default is missing, while the
 * nullable fields that default to null may be absent.
 */
@Serializable
data class SubmissionRecord(
    val id: String,
    val batchId: String,
    val studentId: String,
    val studentName: String,
    val studentCode: String? = null,
    val status: String,
    val batchPublishStatus: String? = null,
    val assignmentTitle: String? = null,
    val language: String? = null,
    val scheduleDate: String? = null,
    val pageCount: Int,
    val sourceImageCount: Int,
    val ocrConfidence: Double,
    val reviewConfidence: Double,
    val overallScore: Double? = null,
    val needsHumanReview: Boolean,
    val reviewAttemptId: String? = null,
    val createdAt: String,
    val updatedAt: String,
)
