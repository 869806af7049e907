/*
 * Serializable per-student batch record; only id and name are required, and the rest default to
 * null, "active" or an empty list.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class BatchStudentSummary(
    val studentId: String,
    val studentName: String,
    val studentCode: String? = null,
    val status: String = "active",
    val reviewStatus: String? = null,
    val resultSummary: String? = null,
    val issueKeywords: List<String> = emptyList(),
)
