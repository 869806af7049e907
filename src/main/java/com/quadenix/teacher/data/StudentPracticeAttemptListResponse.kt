/*
 * Holds a decoded list of practice attempts with a count and optional metadata; defaults fill in
 * any fields that are absent.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentPracticeAttemptListResponse(
    val items: List<LocalPracticeAttempt> = emptyList(),
    val total: Int = 0,
    val status: String? = null,
    val contractVersion: String? = null,
    val message: String? = null,
)
