/*
 * Serializable data holder grouping one batch's identifiers, assignment text, optional prompt
 * images and context, and its list of per-student entries.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field without a default, such as notes or students, is absent; fields with
 * defaults fall back to null or an empty list.
 */
@Serializable
data class BatchImageReviewRequest(
    val batchId: String,
    val teacherId: String,
    val classId: String,
    val language: String,
    val assignmentTitle: String,
    val promptTitle: String? = null,
    val notes: String,
    val promptImages: List<ImageUploadPayload> = emptyList(),
    val teacherPreferences: TeacherPreferences? = null,
    val assignmentContext: AssignmentContext? = null,
    val students: List<BatchImageReviewStudentRequest>,
)
