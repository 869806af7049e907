/*
 * Holds a batch image review result: identifiers, accepted and failed counts, per-item results,
 * and optional membership and credit details.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any field is absent.
 */
@Serializable
data class BatchImageReviewResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val generatedAt: String? = null,
    val batchId: String? = null,
    val acceptedCount: Int = 0,
    val failedCount: Int = 0,
    val items: List<BatchImageReviewItemResponse> = emptyList(),
    val teacherMembership: TeacherMembership? = null,
    val teacherReviewCreditCost: Int? = null,
    val message: String? = null,
)
