/*
 * Holds one job's status, attempt count, error and timings as a serializable record, with
 * timestamps kept as strings.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding accepts input that omits them.
 */
@Serializable
data class JobRecord(
    val id: String,
    val batchId: String,
    val submissionId: String,
    val type: String,
    val status: String,
    val attemptCount: Int,
    val lastError: String? = null,
    val queuedAt: String,
    val startedAt: String? = null,
    val finishedAt: String? = null,
    val durationMs: Long? = null,
    val totalDurationMs: Long? = null
)
