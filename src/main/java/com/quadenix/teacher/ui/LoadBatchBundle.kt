/*
 * Builds a batch bundle of detail, submissions, review jobs and essays, preferring cached copies
 * unless forceRefresh is set. The in-memory cache is checked before the persisted copy in
 * authStore, and either one is skipped while its jobs are still active. A network load stores its
 * result with rememberBatchBundle; if it throws on a forced refresh, the caches are tried again,
 * active jobs allowed, before the error is rethrown.
 */
package com.quadenix.teacher.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun MainViewModel.loadBatchBundle(
    scope: CoroutineScope,
    forceRefresh: Boolean,
    batchId: String,
): LoadedBatchBundle {
    if (!forceRefresh) {
        batchBundleCache[batchId]
            ?.takeUnless { hasActiveTeacherReviewJobs(it.jobs) }
            ?.let { return it }
        // A persisted copy with no batch can't form a bundle, so it falls through to the network.
        authStore.restoreTeacherBatchDetail(state.teacherId, batchId)
            ?.takeIf { it.batch != null && !hasActiveTeacherReviewJobs(it.jobs) }
            ?.let { cache ->
                val cachedBundle = LoadedBatchBundle(
                    batch = requireNotNull(cache.batch),
                    submissions = cache.submissions,
                    jobs = cache.jobs,
                    essays = cache.essays,
                )
                rememberBatchBundle(batchId = batchId, bundle = cachedBundle, persist = false)
                return cachedBundle
            }
    }
    return try {
        // Both calls start before either await, so they run concurrently; an error in either one
        // surfaces at its await and reaches the catch.
        val detailDeferred = scope.async {
            repository.loadBatchDetail(state.apiBase, batchId, state.teacherId)
        }
        val essaysDeferred = scope.async {
            repository.listBatchEssays(state.apiBase, batchId, state.teacherId)
        }
        val detail = detailDeferred.await()
        val essays = essaysDeferred.await()
        LoadedBatchBundle(
            batch = detail.item,
            submissions = detail.submissions,
            jobs = detail.jobs,
            essays = essays.items,
        ).also { loadedBundle ->
            rememberBatchBundle(batchId = batchId, bundle = loadedBundle)
        }
    } catch (error: Exception) {
        // On a forced refresh, fall back to whatever is cached before failing.
        if (forceRefresh) {
            batchBundleCache[batchId]?.let { return it }
            authStore.restoreTeacherBatchDetail(state.teacherId, batchId)
                ?.let { cache ->
                    cache.batch?.let { cachedBatch ->
                        return LoadedBatchBundle(
                            batch = cachedBatch,
                            submissions = cache.submissions,
                            jobs = cache.jobs,
                            essays = cache.essays,
                        )
                    }
                }
        }
        throw error
    }
}
