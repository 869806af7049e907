package com.quadenix.teacher.ui

import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.SubmissionRecord
import kotlinx.coroutines.sync.Semaphore

/** The call form loadSubmissionDetailMap uses for loadSubmissionDetailEntry. */
internal suspend fun fetchSubmissionDetail(
    semaphore: Semaphore,
    submission: SubmissionRecord,
    model: MainViewModel,
): Pair<String, EssayDetail?> = model.loadSubmissionDetailEntry(semaphore, submission)
