/*
 * Serializable record holding a prompt-list response with its cache key and the time it was
 * cached, in milliseconds.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class PracticePromptCacheEntry(
    val key: String,
    val cachedAtMillis: Long,
    val response: PracticePromptListResponse,
)
