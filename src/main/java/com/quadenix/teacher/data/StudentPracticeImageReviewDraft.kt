/*
 * Bundles a student's practice images with the prompt, subject and optional edited text,
 * preferences, assignment context and memory profile.
 */
package com.quadenix.teacher.data

/**
 * Only subject, studentId, prompt and images lack null defaults, so callers must supply them.
 */
data class StudentPracticeImageReviewDraft(
    val subject: String,
    val practiceAttemptId: String? = null,
    val accountId: String? = null,
    val studentId: String,
    val studentName: String? = null,
    val teacherId: String? = null,
    val classId: String? = null,
    val prompt: PracticePrompt,
    val editedText: String? = null,
    val images: List<LocalImageSelection>,
    val teacherPreferences: TeacherPreferences? = null,
    val assignmentContext: AssignmentContext? = null,
    val studentMemory: StudentMemoryProfile? = null,
)
