/*
 * Gathers the inputs for one student's practice-task feedback draft: subject, student id and
 * practice focus are required, while class, prompt, exercise, answer, images and memory profile
 * are optional context.
 */
package com.quadenix.teacher.data

/**
 * Every optional field defaults to null except images, which defaults to an empty list, so callers
 * must pass only the three required fields and can derive variants with copy().
 */
data class StudentPracticeTaskFeedbackDraft(
    val subject: String,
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
    val images: List<LocalImageSelection> = emptyList(),
    val studentMemory: StudentMemoryProfile? = null
)
