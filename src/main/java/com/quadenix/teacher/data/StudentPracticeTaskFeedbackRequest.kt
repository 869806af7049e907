/*
 * Holds a student's practice answer as text or images, plus optional student, class, task and
 * memory context, as a kotlinx-serializable payload.
 */
package com.quadenix.teacher.data

import kotlinx.serialization.Serializable

/**
 * Only language, studentId and practiceFocus lack defaults, so decoding fails if any is missing;
 * absent images become an empty list.
 */
@Serializable
data class StudentPracticeTaskFeedbackRequest(
    val language: String,
    val schoolStage: String? = null,
    val studentId: String,
    val studentName: String? = null,
    val teacherId: String? = null,
    val classId: String? = null,
    val sourceEventId: String? = null,
    val practicePromptId: String? = null,
    val assignmentTitle: String? = null,
    val practiceFocus: String,
    val practiceInstruction: String? = null,
    val practiceExercise: String? = null,
    val answerText: String? = null,
    val images: List<ImageUploadPayload> = emptyList(),
    val studentMemory: StudentMemoryProfile? = null,
)
