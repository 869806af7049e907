/*
 * Loads essay details for many submission ids in parallel and returns them keyed by id, with null
 * marking a failed load.
 */
package com.quadenix.teacher.ui

import com.quadenix.teacher.data.EssayDetail
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

internal suspend fun MainViewModel.loadLatestDetailMap(
    latestDetailIds: List<String>,
    semaphore: Semaphore,
): Map<String, EssayDetail?> {
    return coroutineScope {
        // The shared semaphore bounds concurrency, and duplicate ids keep the last result.
        latestDetailIds.map { submissionId ->
            async {
                loadLatestDetailPair(semaphore, submissionId)
            }
        }.awaitAll()
    }.toMap()
}
