/*
 * Serializable per-student request carrying the student's identity fields, image upload payloads
 * and optional notes, preferences and memory.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Only studentId, studentName and images lack defaults, so decoding fails when any of them is
 * missing; the other properties become null when absent.
 */
@Serializable
data class BatchImageReviewStudentRequest(
    val studentId: String,
    val studentName: String,
    val studentCode: String? = null,
    val notes: String? = null,
    val images: List<ImageUploadPayload>,
    val teacherPreferences: TeacherPreferences? = null,
    val studentMemory: StudentMemoryProfile? = null
)
