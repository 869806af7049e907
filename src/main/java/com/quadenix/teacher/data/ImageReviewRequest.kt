/*
 * Holds one student's uploaded images with batch, teacher, class and assignment details, plus
 * optional prompt images, preferences, context and memory, as a single serializable record.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * On decoding, properties with defaults may be missing and then take those defaults, while the
 * rest must be present, including notes.
 */
@Serializable
data class ImageReviewRequest(
    val batchId: String,
    val teacherId: String,
    val classId: String,
    val language: String,
    val assignmentTitle: String,
    val promptTitle: String? = null,
    val notes: String,
    val studentId: String,
    val studentName: String,
    val studentCode: String? = null,
    val images: List<ImageUploadPayload>,
    val promptImages: List<ImageUploadPayload> = emptyList(),
    val teacherPreferences: TeacherPreferences? = null,
    val assignmentContext: AssignmentContext? = null,
    val studentMemory: StudentMemoryProfile? = null
)
