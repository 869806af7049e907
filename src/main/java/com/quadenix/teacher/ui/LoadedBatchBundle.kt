package com.quadenix.teacher.ui

import com.quadenix.teacher.data.BatchRecord
import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.JobRecord
import com.quadenix.teacher.data.SubmissionRecord

/**
 * Top-level private, so only code in this file can build or read it.
 */
internal data class LoadedBatchBundle(
    val batch: BatchRecord,
    val submissions: List<SubmissionRecord>,
    val jobs: List<JobRecord>,
    val essays: List<EssayDetail>,
)
