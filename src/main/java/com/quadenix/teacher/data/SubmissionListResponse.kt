/*
 * Holds a serializable list of submission records with a total, status and contract version.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as an empty list, zero or null.
 */
@Serializable
data class SubmissionListResponse(
    val items: List<SubmissionRecord> = emptyList(),
    val total: Int = 0,
    val status: String? = null,
    val contractVersion: String? = null,
)
