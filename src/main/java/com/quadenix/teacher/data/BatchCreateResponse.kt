/*
 * Models the decoded reply to creating a batch, with its submissions and jobs.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so replies that omit any key still decode.
 */
@Serializable
data class BatchCreateResponse(
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
    val batch: BatchRecord? = null,
    val submissions: List<SubmissionRecord> = emptyList(),
    val jobs: List<JobRecord> = emptyList()
)
