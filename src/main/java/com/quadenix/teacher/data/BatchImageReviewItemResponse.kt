/*
 * Holds one student's entry in a batch image review reply: job queue state, linked records, credit
 * cost and any message or error.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires only studentId; absent keys for other properties become null.
 */
@Serializable
data class BatchImageReviewItemResponse(
    val studentId: String,
    val studentCode: String? = null,
    val studentName: String? = null,
    val status: String? = null,
    val jobId: String? = null,
    val queuePosition: Int? = null,
    val stage: String? = null,
    val estimatedSeconds: Int? = null,
    val adminRecord: AdminRecord? = null,
    val upload: UploadRecord? = null,
    val assignmentContext: AssignmentContext? = null,
    val teacherReviewCreditCost: Int? = null,
    val message: String? = null,
    val error: String? = null
)
