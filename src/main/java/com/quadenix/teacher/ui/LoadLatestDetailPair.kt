/*
 * Loads one essay detail while holding a semaphore permit and pairs it with its submission id.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.EssayDetail
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun MainViewModel.loadLatestDetailPair(
    semaphore: Semaphore,
    submissionId: String,
): Pair<String, EssayDetail?> {
    semaphore.withPermit {
        // Errors become null instead of cancelling the sibling loads.
        val detail = runCatching {
            loadEssayDetailCached(submissionId, state.teacherId)
        }.getOrNull()
        return submissionId to detail
    }
}
