/*
 * Request body for creating a batch of student submission drafts for one teacher's class
 * assignment, serialized with kotlinx.serialization.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails without teacherId, classId, language, assignmentTitle and notes; the other fields
 * may be absent and take their defaults.
 */
@Serializable
data class BatchCreateRequest(
    val batchId: String? = null,
    val teacherId: String,
    val classId: String,
    val language: String,
    val assignmentTitle: String,
    val notes: String,
    val submissions: List<StudentSubmissionDraft> = emptyList(),
    val reviewTone: String? = null,
    val fullScore: Int? = null,
    val scheduleDate: String? = null,
    val assignmentContext: AssignmentContext? = null
)
