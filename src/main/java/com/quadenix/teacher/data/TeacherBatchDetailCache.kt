/*
 * Bundles one batch with its submissions, jobs and essays as a serializable snapshot stamped in
 * milliseconds.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Defaults let missing keys decode to zero time, null batch and empty lists.
 */
@Serializable
data class TeacherBatchDetailCache(
    val cachedAtMillis: Long = 0L,
    val batch: BatchRecord? = null,
    val submissions: List<SubmissionRecord> = emptyList(),
    val jobs: List<JobRecord> = emptyList(),
    val essays: List<EssayDetail> = emptyList()
)
