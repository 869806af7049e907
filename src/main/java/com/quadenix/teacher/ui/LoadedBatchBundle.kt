package com.quadenix.teacher.ui

import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.SubmissionRecord

/**
 * One batch as loaded from the server: the batch, its submissions, jobs and essays.
 */
internal data class LoadedBatchBundle(
    val batch: BatchRecord,
    val submissions: List<SubmissionRecord>,
    val jobs: List<JobRecord>,
    val essays: List<EssayDetail>,
)
