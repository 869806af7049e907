/*
 * Serializable pair of optional batch and submission ids, null when absent.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminRecord(
    val batchId: String? = null,
    val submissionId: String? = null,
)
