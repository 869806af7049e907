/*
 * Holds the detail for one batch after deserialization: only the batch record is required, and
 * missing lists default to empty while missing status fields default to null.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class BatchDetailResponse(
    val item: BatchRecord,
    val submissions: List<SubmissionRecord> = emptyList(),
    val jobs: List<JobRecord> = emptyList(),
    val status: String? = null,
    val contractVersion: String? = null,
)
