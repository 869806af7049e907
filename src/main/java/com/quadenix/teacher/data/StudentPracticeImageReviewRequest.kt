/*
 * Describes one request to review a student's practice images, carrying the images with optional
 * prompt details, IDs, edited text, teacher preferences, assignment context and student memory.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Only language, studentId and images have no default, so kotlinx.serialization rejects input
 * lacking any of them; every other field may be omitted and decodes as null.
 */
@Serializable
data class StudentPracticeImageReviewRequest(
    val language: String,
    val practiceAttemptId: String? = null,
    val practicePromptId: String? = null,
    val promptTitle: String? = null,
    val promptText: String? = null,
    val accountId: String? = null,
    val studentId: String,
    val studentName: String? = null,
    val teacherId: String? = null,
    val classId: String? = null,
    val editedText: String? = null,
    val images: List<ImageUploadPayload>,
    val teacherPreferences: TeacherPreferences? = null,
    val assignmentContext: AssignmentContext? = null,
    val studentMemory: StudentMemoryProfile? = null,
)
