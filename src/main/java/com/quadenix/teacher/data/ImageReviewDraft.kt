/*
 * Groups identifiers, language, assignment title, notes, one student's submission and selected
 * images; prompt images default to empty, and preferences, context and memory default to null.
 */
package com.quadenix.teacher.data

data class ImageReviewDraft(
    val batchId: String,
    val teacherId: String,
    val classId: String,
    val language: String,
    val assignmentTitle: String,
    val notes: String,
    val student: StudentSubmissionDraft,
    val images: List<LocalImageSelection>,
    val promptImages: List<LocalImageSelection> = emptyList(),
    val teacherPreferences: TeacherPreferences? = null,
    val assignmentContext: AssignmentContext? = null,
    val studentMemory: StudentMemoryProfile? = null,
)
