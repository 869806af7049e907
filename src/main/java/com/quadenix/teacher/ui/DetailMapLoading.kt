/*
 * Loads one submission's essay detail while holding a semaphore permit, which caps how many loads
 * run at once; a failed load yields the submission id paired with null.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.EssayDetail
import com.quadenix.teacher.data.SubmissionRecord
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MainViewModel.loadSubmissionDetailEntry(
    semaphore: Semaphore,
    submission: SubmissionRecord
): Pair<String, EssayDetail?> {
    semaphore.withPermit {
        return submission.id to runCatching { loadEssayDetailCached(submission.id, state.teacherId) }.getOrNull()
    }
}
