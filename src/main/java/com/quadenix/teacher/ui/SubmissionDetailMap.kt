/*
 * Starts one async detail load per submission, all sharing one semaphore. It then awaits them in
 * input order and keeps only the non-null details, keyed by submission id.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.SubmissionRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

internal suspend fun CoroutineScope.loadSubmissionDetailMap(
    submissions: List<SubmissionRecord>,
    semaphore: Semaphore,
    model: MainViewModel,
): Map<String, EssayDetail> =
    submissions
        .map { submission -> async { model.loadSubmissionDetailEntry(semaphore, submission) } }
        .mapNotNull { deferred ->
            val (submissionId, detail) = deferred.await()
            // With duplicate ids, the later detail wins in toMap.
            detail?.let { submissionId to it }
        }
        .toMap()
